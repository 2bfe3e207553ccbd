/*
 * Computes how far a ScrollView, ListView or RecyclerView is scrolled, in pixels, measured from
 * the top or from the bottom. For lists, rows off screen are assumed to have the height of the
 * first or last visible row. The method returns 0 for a null view, any other view type, a list
 * with no children, or a missing adapter.
 */
package alreno.com.mobilev2_android;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollableViewHelper {


    /**
     *  An helper method that finds the current scrolled position of a ScrollableView.
     *  getScrollY() is not usable as the implementation varies between ScrollView, ListView and
     *  RecyclerView.
     *  @param fromTop:
     *              true = return the position from top of the list
     *              false = return the position from bottom of the list
     *
     */


    public int getScrollableViewScrollPosition(View scrollableView, boolean fromTop)
    {
        if(scrollableView == null) {

            return 0;
        }

        if (scrollableView instanceof ScrollView) {
            if(fromTop)
                return scrollableView.getScrollY();
            else{
                ScrollView scrollView = (ScrollView) scrollableView;
                View view = scrollView.getChildAt(0);
                // The bottom distance is the child's bottom minus the visible bottom edge. For
                // example, child bottom 2000, height 800 and scrollY 900 give 300.
                int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
                return diff;
            }
        }

        if (scrollableView instanceof ListView) {
            ListView listView = (ListView) scrollableView;

            // With no visible children, the code falls through to the final return 0.
            if (listView.getChildCount() > 0) {
                if (listView.getAdapter() == null) {
                    return 0;
                }
                if(fromTop) {
                    int pos = listView.getFirstVisiblePosition();
                    View view = listView.getChildAt(0);
                    int top = view.getTop();
                    int height = view.getHeight();
                    // For example, first visible position 5, row height 100 and top -30 give 530.
                    return pos * height - top;
                }
                else // fromBottom
                {
                    View view = listView.getChildAt(listView.getChildCount() - 1);
                    int lastItemPosition = listView.getAdapter().getCount() - 1;
                    int lastVisibleItemPosition = listView.getLastVisiblePosition();

                    // Rows after the last visible one count at that row's height, plus how far the
                    // last row overhangs. For example, 20 items, last visible 15, height 100, view
                    // bottom 1050 and list bottom 1000 give 4×100+50=450.
                    return (lastItemPosition - lastVisibleItemPosition) * view.getHeight() + view.getBottom() - listView.getBottom();
                }
            }
        }

        if (scrollableView instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) scrollableView;
            if (rv.getChildCount() > 0) {
                RecyclerView.LayoutManager lm = ((RecyclerView) scrollableView).getLayoutManager();
                if (rv.getAdapter() == null) {
                    return 0;
                }
                if(fromTop) {
                    View firstVisibleItem = rv.getChildAt(0);
                    // Works like the ListView case but uses decorated sizes, which include item
                    // decoration insets.
                    return rv.getChildLayoutPosition(firstVisibleItem)
                            * lm.getDecoratedMeasuredHeight(firstVisibleItem)
                            - lm.getDecoratedTop(firstVisibleItem);
                }
                else // fromBottom
                {
                    View lastItem = rv.getChildAt(rv.getChildCount() - 1);
                    int lastItemPosition = rv.getAdapter().getItemCount() - 1;

                    return (lastItemPosition - rv.getChildLayoutPosition(lastItem)) * lm.getDecoratedMeasuredHeight(lastItem) + lm.getDecoratedBottom(lastItem) - rv.getBottom();
                }
            }
        }
        return 0;
    }
}
