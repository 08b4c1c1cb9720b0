/*
 * Gives every RecyclerView item fixed left, right and bottom offsets, and a top offset that is 16
 * larger for adapter position 0 when the decoration was built with a ConversationActivity context.
 */
package app.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.com.kk_doctor.activity.ConversationActivity;

/**
 * 聊天边距
 */
public final class ConversationItemDecoration extends RecyclerView.ItemDecoration {

        private Context context;
        private int left, top, right, bottom;

        public ConversationItemDecoration(Context context, int left, int top, int right, int bottom) {
            this.context = context;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = left;
            outRect.right = right;
            outRect.bottom = bottom;
            //聊天页第一个位置额外加大顶部边距
            if (parent.getChildAdapterPosition(view) == 0 && context instanceof ConversationActivity)  {
                // Offsets are pixels, so a top of 8 becomes 24 here; a view with no adapter
                // position, reported as -1, takes the plain top.
                outRect.top = top +16;
            } else {
                outRect.top = top;
            }
        }



}
