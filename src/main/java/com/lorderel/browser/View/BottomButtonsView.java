/*
 * A bottom navigation bar that turns taps on its inflated child buttons into calls on a
 * ButtonsListener supplied by the host. onFinishInflate looks up the children and registers this
 * view as their click listener. updateNavigation records whether previous and next moves are
 * allowed, and onClick checks those flags before forwarding page moves. prepareAddPage and
 * resetAddPage swap which button groups are visible, so the bar switches between its normal layout
 * and an add-only layout.
 */
package com.lorderel.browser.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorderel.browser.R;

public class BottomButtonsView extends LinearLayout implements View.OnClickListener {
    private ImageButton previousButton;
    private ImageButton nextButton;
    private ImageButton menusButton;
    private ImageButton homeButton;
    private ImageButton addPageButton;
    private ImageButton addButton;
    private TextView pageNumText;
    private View menuLayout;
    private View addPageLayout;

    private ButtonsListener buttonsListener;

    private boolean hasNext = false;
    private boolean hasPrevious = false;
    private boolean canAddPage = false;

    public BottomButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        // Previous and next are ignored unless the last updateNavigation call allowed them, so the
        // listener never sees a disallowed move. Tapping add-page switches to the add-only layout
        // before notifying the listener, and tapping add restores the normal layout after
        // notifying it.
        switch (v.getId()) {
            case R.id.ibtn_previous:
                if (hasPrevious)
                    buttonsListener.onPreviousPage();
                break;
            case R.id.ibtn_next:
                if (hasNext)
                    buttonsListener.onNextPage(canAddPage);
                break;
            case R.id.ibtn_home_page:
                buttonsListener.onHomeClick();
                break;
            case R.id.ibtn_add_page:
                prepareAddPage();
                buttonsListener.onAddPageClick();
                break;
            case R.id.ibtn_add:
                buttonsListener.onAddClick();
                resetAddPage();
                break;
            case R.id.ibtn_menus:
                buttonsListener.onMenuClick();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps every touch that reaches the bar itself, so taps on its empty areas
        // do not fall through to views behind it. Only the release is reported, through
        // performClick.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                performClick();
                break;
        }
        return true;
    }


    @Override
    protected void onFinishInflate() {
        // Every id looked up here must exist in the inflated layout, or the cast or the
        // setOnClickListener call fails. The setters below use these fields, so they may only be
        // called after inflation finishes.
        super.onFinishInflate();
        previousButton = (ImageButton) findViewById(R.id.ibtn_previous);
        previousButton.setOnClickListener(this);

        nextButton = (ImageButton) findViewById(R.id.ibtn_next);
        nextButton.setOnClickListener(this);

        menusButton = (ImageButton) findViewById(R.id.ibtn_menus);
        menusButton.setOnClickListener(this);

        homeButton = (ImageButton) findViewById(R.id.ibtn_home_page);
        homeButton.setOnClickListener(this);

        addPageButton = (ImageButton) findViewById(R.id.ibtn_add_page);
        addPageButton.setOnClickListener(this);

        pageNumText = (TextView) findViewById(R.id.tv_add_page_num);

        addButton = (ImageButton) findViewById(R.id.ibtn_add);
        addButton.setOnClickListener(this);

        menuLayout = findViewById(R.id.flyt_menu);

        addPageLayout = findViewById(R.id.flyt_add_page);
    }

    public void setButtonsListener(ButtonsListener listener) {
        buttonsListener = listener;
    }

    public void setPageNum(int num) {
        // Page counts from 1 to 8 select drawable levels 0 to 7. For example, 3 selects level 2.
        // Any count outside that range leaves the icon unchanged.
        if (num > 0 && num <= 8) {
            Drawable drawable = addPageButton.getDrawable();
            drawable.setLevel(num - 1);
        }
    }

    public void updateNavigation(int pageNum, boolean previous, boolean next) {
        // With pageNum of 100 or more, adding pages is disabled and the next icon shows whether a
        // next page exists. Below 100, adding is enabled and next shows the cancel-page icon
        // whatever the value of next. The onClick handler still forwards a next tap only when next
        // was true.
        if (pageNum >= 100) {
            canAddPage = false;
            if (next) {
                nextButton.setImageResource(R.drawable.ic_next);
            } else {
                nextButton.setImageResource(R.drawable.ic_next_disable);
            }

        } else {
            canAddPage = true;
            nextButton.setImageResource(R.drawable.ic_cancel_page);
        }
        if (previous) {
            previousButton.setImageResource(R.drawable.ic_previous);
        } else {
            previousButton.setImageResource(R.drawable.ic_previous_disable);
        }
        hasPrevious = previous;
        hasNext = next;
    }

    /**
     * Page overview: the menu and add-page buttons give way to the add button.
     */
    public void prepareAddPage() {
        menuLayout.setVisibility(GONE);
        addPageLayout.setVisibility(GONE);
        addButton.setVisibility(VISIBLE);
    }

    public void resetAddPage() {
        menuLayout.setVisibility(VISIBLE);
        addPageLayout.setVisibility(VISIBLE);
        addButton.setVisibility(GONE);
    }

    public interface ButtonsListener {
        void onPreviousPage();

        void onNextPage(boolean addPage);

        void onAddPageClick();

        void onAddClick();

        void onHomeClick();

        void onMenuClick();
    }

}
