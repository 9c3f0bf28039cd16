/*
 * Reads an ad-filter list line by line, sorts each line into block, exception, hide or path rules,
 * and answers per-URL queries against them. It also builds the JavaScript that pages receive. That
 * script is a header, then the kill rules, then a page script. The header is either a per-host
 * array of hide selectors or the first line of the kill-rule file. One shared instance holds all
 * rule maps. init supplies the Context every loader reads. Parsing and querying synchronize on the
 * instance, so a background loader and URL queries can share the maps.
 */
package com.lorderel.browser.webclient;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdBlocker {

    /**
     * When true, each new rule-list key is recorded in debugKeys, and every path, block, exception
     * and hide rule is logged after loading.
     */
    private static final boolean DEBUG = false;
    /**
     * volatile lets a thread that passes the unlocked null check in getInstance see a fully
     * constructed object.
     */
    private static volatile AdBlocker instance;

    /**
     * Block rules grouped by the first character of the rule once "||" is removed; each stored
     * entry is a regex that begins with "^".
     */
    private HashMap<String,ArrayList<String>> blockRules = new HashMap<>();
    private HashMap<String,ArrayList<String>> exceptionRules = new HashMap<>();
    /**
     * Element-hiding selectors grouped by the first four characters of the domain before "##", or
     * by the whole domain when it is shorter.
     */
    private HashMap<String,ArrayList<String>> hideRules = new HashMap<>();
    /**
     * Default page script; it stays in use when the app's files directory has no adjs.txt.
     */
    private String adjsScript = "function callTojavaFn(){var ad = local_obj.adblock();if(ad){var url = local_obj.getUrl(); var newscript = document.createElement(\"script\");newscript.src=url;newscript.onload=function(){initBannerLink();};document.body.appendChild(newscript);}}";
    /**
     * Every line of adkill.txt after the first, joined with "\r\n"; placed between the header and
     * the page script.
     */
    private String killRules;
    /**
     * First line of adkill.txt; it becomes the script header when the host has no hide rules.
     */
    private String killHeader;
    /**
     * Regexes from lines that begin with "/", "-" or "." with every "|" removed. They are not
     * grouped by key, so each one is a candidate for every URL.
     */
    private ArrayList<String> pathRules = new ArrayList<>();
    private ArrayList<String> debugKeys = new ArrayList<>();
    private Context context;

    /**
     * 私有化构造方法
     */
    private AdBlocker() {
    }

    /**
     * 获取单例
     * @return 单例
     */
    public static AdBlocker getInstance() {
        // The unlocked check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (AdBlocker.class) {
                if (instance == null) {
                    instance = new AdBlocker();
                }
            }
        }
        return instance;
    }

    /**
     * 检测String是否匹配Regex
     * @param text String
     * @param regex Regex
     * @return boolean 是否匹配
     */
    private boolean matchesPattern(String text, String regex) {
        // find() searches anywhere in the text, so path rules match mid-URL, while rules stored
        // with a leading "^" match only from the start.
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find();
    }


    /**
     * 判断URL是否匹配指定RULE
     * @param url URL
     * @param rules Rule
     * @return boolean 是否匹配
     */
    private synchronized boolean matchesRules(String url, HashMap<String,ArrayList<String>> rules) {
        url = url.replace("http://","");
        url = url.replace("https://","");

        // The URL must be non-empty once the scheme is removed, or charAt throws. The key "a" here
        // selects only the rules whose domain starts with "a".
        String key = String.valueOf(url.charAt(0));

        if (rules.containsKey(key)) {
            ArrayList<String> ruleList = rules.get(key);
            int len = ruleList.size();
            String target;
            // A cheap text filter runs before any regex is compiled. With "ads.example.com/x" the
            // target is "ad", so "^ads.example.com" is tried and "^tracker.example" is skipped.
            if(url.length() > 2) {
                target = url.substring(0, 2);
            } else {
                target = url;
            }

            for (int i = 0; i < len; i++) {
                String rule = ruleList.get(i);
                if (rule.indexOf(target) >= 0) {
                    if (matchesPattern(url, rule)) {
                        return true;
                    }
                }
            }
        }

        // Path rules are block rules, tried for every URL when blocking; a rule's first four
        // characters (all of a shorter rule) must occur in the URL before its regex is run.
        int len = rules == blockRules ? pathRules.size() : 0;
        for (int i = 0;i < len;i++) {
            String rule = pathRules.get(i);
            if(url.indexOf(rule.substring(0,Math.min(4,rule.length()))) >= 0) {
                if(matchesPattern(url,rule)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 添加规则
     * @param rule Rule
     * @param rMap Rule存储的Hashmap
     */
    private void addBlockRule(String rule,HashMap<String,ArrayList<String>> rMap) {

        // Only "||" rules are stored; domain or exception lines in any other form are dropped.
        if(rule.startsWith("||")) {
            // 去掉"$"之后的选项
            int index = rule.indexOf("$");
            // For example, "||ads.example.com^$third-party" becomes "||ads.example.com^", then
            // "ads.example.com", and is stored as "^ads.example.com" under key "a".
            if(index >= 0) {
                rule = rule.substring(0, index);
            }
            rule = rule.replace("||","");
            rule = rule.replace("^","");

            String key = String.valueOf(rule.charAt(0));

            if(rMap.containsKey(key)) {
                ArrayList<String> ruleList = rMap.get(key);
                ruleList.add("^" + rule);
            } else {
                ArrayList<String> ruleList = new ArrayList<>();
                ruleList.add("^" + rule);
                rMap.put(key, ruleList);

                if(DEBUG) {
                    if(!debugKeys.contains(key)) {
                        debugKeys.add(key);
                    }
                }
            }
        }
    }

    private void prepareRules() {
    }

    /**
     * 读取规则
     */
    private void loadAdBlockRules() {

        // Parsing runs on a background thread, so init returns before the rule maps are filled;
        // queries made earlier see only the rules read so far. parseRule and the readers of the
        // maps are synchronized, so a query never sees a map in the middle of an update.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A copy of adblock.txt in the app's private files directory takes precedence over
                // the bundled asset of the same name.
                File ruleFile = context.getFileStreamPath("adblock.txt");
                try {
                    InputStream inputReader;
                    if(ruleFile.exists()) {
                        inputReader = context.openFileInput("adblock.txt");
                    } else {
                        inputReader = context.getAssets().open("adblock.txt");
                    }

                    // With no charset given, the reader decodes using the platform default, which
                    // on Android is UTF-8.
                    BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputReader));
                    String line = "";

                    // Each line is added under the instance lock as it is read, so queries that
                    // arrive meanwhile see the list as filled so far. If a read fails, loading
                    // stops quietly and the rules already parsed stay in effect.
                    while((line = bufReader.readLine()) != null) {
                        parseRule(line);
                    }

                    inputReader.close();
                    bufReader.close();

                    // Keys are listed once per first appearance in either block or hide rules, so
                    // a key can print rules from all three maps.
                    if(DEBUG) {
                        int len = pathRules.size();
                        for(int i = 0;i < len;i++) {
                            Log.i("AdBlock",pathRules.get(i));
                        }

                        int debugLength = debugKeys.size();
                        for(int i = 0;i < debugLength;i++) {
                            if(blockRules.containsKey(debugKeys.get(i))) {
                                ArrayList<String> ruleList = blockRules.get(debugKeys.get(i));
                                for(int j = 0; j < ruleList.size();j++) {
                                    Log.i("AdBlock",debugKeys.get(i) + ":" + ruleList.get(j));
                                }
                            }
                        }

                        Log.i("AdBlock",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                        for(int i = 0;i < debugLength;i++) {
                            if(exceptionRules.containsKey(debugKeys.get(i))) {
                                ArrayList<String> ruleList = exceptionRules.get(debugKeys.get(i));
                                for(int j = 0; j < ruleList.size();j++) {
                                    Log.i("AdBlock",debugKeys.get(i) + ":" + ruleList.get(j));
                                }
                            }
                        }

                        Log.i("AdBlock",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                        for(int i = 0;i < debugLength;i++) {
                            if(hideRules.containsKey(debugKeys.get(i))) {
                                ArrayList<String> ruleList = hideRules.get(debugKeys.get(i));
                                for(int j = 0; j < ruleList.size();j++) {
                                    Log.i("AdBlock",debugKeys.get(i) + ":" + ruleList.get(j));
                                }
                            }
                        }
                    }

                } catch (IOException e) {
                }
            }
        }).start();

    }

    /**
     * 解析规则
     * @param line 规则
     */
    private synchronized void parseRule(String line) {
        // Blank lines and lines beginning with "!", the comment marker of this filter format, add
        // nothing.
        if(line.equals("") || line.startsWith("!")) {
            return;
        }

        // Codes are 0 domain, 1 exception, 2 hide and 3 path; any other value would be ignored by
        // the switch.
        int type = classifyRule(line);

        switch (type) {
            case 0:
                addDomainRule(line);
                break;
            case 1:
                addExceptionRule(line);
                break;
            case 2:
                addHideRule(line);
                break;
            case 3:
                addPathRule(line);
                break;
        }
    }

    /**
     * 读取JS
     */
    private void loadAdJs() {

        // Unlike the other loaders, this one has no bundled-asset fallback: without adjs.txt in
        // the files directory the default script stays. A read error is rethrown and leaves init.
        StringBuilder sb = new StringBuilder("");

        File jsFile = context.getFileStreamPath("adjs.txt");

        if(jsFile.exists()) {
            FileInputStream inStream;
            InputStreamReader inputReader;
            BufferedReader bufReader = null;
            String line = "";
            try {
                inStream = context.openFileInput("adjs.txt");
                inputReader = new InputStreamReader(inStream);
                bufReader = new BufferedReader(inputReader);

                while((line = bufReader.readLine()) != null) {
                    // A separator goes in only once the builder holds text, so leading empty lines
                    // vanish. For example, lines "", "a", "b" give "a\r\nb".
                    if(!sb.toString().equals("")) {
                        sb.append("\r\n");
                    }
                    sb.append(line);
                }

                adjsScript = sb.toString();

            } catch (IOException e) {
                throw new RuntimeException("IOException occurred. ", e);
            } finally {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 添加通配规则
     * @param rule 规则
     */
    private void addPathRule(String rule) {

        // Everything from "$" on is cut, and every "|" anchor is removed. For example,
        // "/ads/banner.$image" becomes "/ads/banner.", where "." is a regex wildcard.
        int index = rule.indexOf("$");
        if(index >= 0) {
            rule = rule.substring(0, index).replace("|","");
        } else {
            rule = rule.replace("|","");
        }

        pathRules.add(rule);

    }

    /**
     * 分类规则
     * @param rule 规则
     * @return 分类
     */
    private int classifyRule(String rule) {

        int type;

        // The checks run in order. A line starting with "/", "-" or "." is a path rule even if it
        // contains "##", and an "@@" line is an exception even if it contains "##".
        if(rule.startsWith("/") || rule.startsWith("-") || rule.startsWith(".")) {
            type = 3;
        } else if(rule.startsWith("@@")) {
            type = 1;
        } else if(rule.indexOf("##") >= 0) {
            type = 2;
        } else {
            type = 0;
        }

        return type;
    }

    /**
     * 读取规则JS
     */
    private void loadAdKill() {
        // Runs on the caller's thread during init. It prefers a private adkill.txt over the
        // bundled asset, and rethrows a read error as a RuntimeException.
        StringBuilder sb = new StringBuilder("");

        InputStream inputReader;
        InputStreamReader isReader;
        BufferedReader bufReader = null;
        String line;
        int index = 0;
        File ruleFile = context.getFileStreamPath("adkill.txt");
        try {
            if(ruleFile.exists()) {
                inputReader = context.openFileInput("adkill.txt");
            } else {
                inputReader = context.getAssets().open("adkill.txt");
            }
            isReader = new InputStreamReader(inputReader);
            bufReader = new BufferedReader(isReader);

            while((line = bufReader.readLine()) != null) {
                // index only marks whether the first line has been taken; it never rises above 1.
                if(index == 0) {
                    killHeader = line;
                    index++;
                } else {
                    if(!sb.toString().equals("")) {
                        sb.append("\r\n");
                    }
                    sb.append(line);
                }
            }

            killRules = sb.toString();

        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            try {
                bufReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加Domain规则
     * @param rule 规则
     */
    private void addDomainRule(String rule) {
        addBlockRule(rule,blockRules);
    }

    /**
     * 添加例外规则
     * @param rule 规则
     */
    private void addExceptionRule(String rule) {
        // Every "@@" is removed, and the "||" handling then follows, so "@@||good.example.com^" is
        // stored in exceptionRules as "^good.example.com".
        rule = rule.replace("@@","");
        addBlockRule(rule,exceptionRules);
    }

    /**
     * 添加隐藏规则
     * @param rule 规则
     */
    private void addHideRule(String rule) {

        // Exactly one "##" with text on both sides is required. "example.com##.ad-banner" stores
        // ".ad-banner" under "exam". "##.ad" is dropped by the empty-domain check, and
        // "example.com##" splits into one part and is dropped.
        String[] ruleArray = rule.split("##");

        if(ruleArray.length == 2) {

            String key;
            // The four-character key matches how buildRuleList cuts the host, so all domains that
            // share their first four characters share one selector list.
            if(ruleArray[0].length() >= 4) {
                key = ruleArray[0].substring(0,4);
            } else {
                if(ruleArray[0].length() > 0 && ruleArray[0].length() < 4) {
                    key = ruleArray[0];
                } else {
                    return;
                }
            }

            if(hideRules.containsKey(key)) {
                ArrayList<String> ruleList = hideRules.get(key);
                ruleList.add(ruleArray[1]);
            } else {
                ArrayList<String> ruleList = new ArrayList<>();
                ruleList.add(ruleArray[1]);
                hideRules.put(key, ruleList);

                if(DEBUG) {
                    if(!debugKeys.contains(key)) {
                        debugKeys.add(key);
                    }
                }
            }
        }

    }

    /**
     * 拼接注入脚本
     * @param head 头
     * @return 拼接后的脚本
     */
    private String buildScript(String head) {
        // The header comes first so that, when it declares ruleList, the kill rules and page
        // script that follow can use it. Parts are joined with "\r\n".
        return head + "\r\n" +
                killRules + "\r\n" +
                adjsScript;
    }

    /**
     * 生成规则字符串
     * @param url 网址
     * @return 生成的字符串
     */
    private synchronized String buildRuleList(String url) {
        String host = null;
        try {
            host = extractHost(url);
            if(host.length() >= 4) {
                host = host.substring(0,4);
            }

            if(hideRules.containsKey(host)) {
                ArrayList<String> ruleList = hideRules.get(host);

                StringBuilder sb = new StringBuilder("");
                for(int i = 0;i < ruleList.size();i++) {
                    // Selectors may hold quotes, e.g. a[title="ad"], so they are escaped as
                    // script strings.
                    String selector = ruleList.get(i).replace("\\","\\\\").replace("\"","\\\"");
                    if(i == ruleList.size() - 1) {
                        sb.append("\"" + selector + "\"");
                    } else {
                        sb.append("\"" + selector + "\",");
                    }
                }

                // For example, selectors ".ad-banner" and "#side" give: var ruleList = new
                // Array(".ad-banner","#side");
                host = "var ruleList = new Array(" + sb.toString() + ");";
            } else {
                host = null;
            }
        } catch (NullPointerException e) {
            // A null URL makes extractHost throw, which is treated the same as having no hide
            // rules.
            host = null;
        }

        return host;
    }

    private String extractHost(String url) {
        String host;
        host = url.replace("http://","");
        host = host.replace("https://","");

        if(host.startsWith("www.")) {
            host = host.replace("www.","");
        }

        if(host.contains("/")) {
            host = host.substring(0,host.indexOf("/"));
        }

        return host;
    }

    /**
     * 初始化AdBlocker
     * @param context Context
     */
    public void init(Context context) {
        // The context must be set first because every loader reads it.
        this.context = context;
        loadAdBlockRules();
        // Block rules may still be loading in the background while these two loaders read their
        // files on the caller's thread.
        loadAdKill();
        loadAdJs();
        prepareRules();
    }

    /**
     * 判断URL是否匹配指定Domain规则
     * @param url URL
     * @return 是否匹配
     */
    public boolean shouldBlock(String url) {
        // Checks both the keyed block rules and all path rules.
        return matchesRules(url, blockRules);
    }

    /**
     * 判断URL是否匹配指定例外规则
     * @param url URL
     * @return 是否匹配
     */
    public boolean shouldBlockException(String url) {
        // Only keyed exception rules are checked; path rules apply to blocking alone.
        return matchesRules(url, exceptionRules);
    }

    /**
     * 获取注入脚本
     * @param url 网址
     * @return 生成的脚本
     */
    public String getInjectedScript(String url) {
        // When the host has no hide rules, killHeader stands in as the header, so the script still
        // begins with one line before the kill rules.
        String rulesText = buildRuleList(url);

        if(rulesText == null) {
            rulesText = buildScript(killHeader);
        } else {
            rulesText = buildScript(rulesText);
        }

        return rulesText;
    }
}
