/*
 * Shows a full-screen, swipeable pager of three splash images and hands over to the login screen
 * when the user drags past the last page. It has no page-change logic of its own. Instead it reads
 * the ViewPager's private right-edge glow effect by reflection and checks it on every scroll-state
 * change.
 */
package com.pelritra.shangfutong.ui.fragment.start;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.BaseFragment;
import com.pelritra.shangfutong.ui.activity.StartActivity;
import com.pelritra.shangfutong.ui.adapter.ViewPagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FirstStartAppFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private List<View> pageViews;

    /**
     * Drawable resources shown one per page, in swipe order.
     */
    private static final int[] splashImages = new int[]{
            R.mipmap.qidongye_01,
            R.mipmap.qidongye_02,
            R.mipmap.qidongye_03};

    /**
     * Set only when the reflection in onCreateView succeeds. If they stay null,
     * onPageScrollStateChanged never switches to login.
     */
    private EdgeEffectCompat leftEdge;
    private EdgeEffectCompat rightEdge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag goes on the host activity's window, so full-screen mode applies to the whole
        // activity, not just this fragment.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        pageViews = new ArrayList<View>();
        View view = inflater.inflate(R.layout.fragment_first_start_app, container, false);
        // One params instance is shared by every ImageView.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < splashImages.length; i++) {
            ImageView img = new ImageView(getActivity());
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setLayoutParams(imageParams);
            img.setImageResource(splashImages[i]);
            pageViews.add(img);
        }

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);

        try {
            // getDeclaredField looks only at the runtime class's own fields, so a ViewPager
            // subclass throws NoSuchFieldException. A field of another type fails the cast with
            // ClassCastException. Both are caught below.
            Field leftEdgeField = viewPager.getClass().getDeclaredField("mLeftEdge");
            Field rightEdgeField = viewPager.getClass().getDeclaredField("mRightEdge");
            if (leftEdgeField != null && rightEdgeField != null) {
                leftEdgeField.setAccessible(true);
                rightEdgeField.setAccessible(true);
                leftEdge = (EdgeEffectCompat) leftEdgeField.get(viewPager);
                rightEdge = (EdgeEffectCompat) rightEdgeField.get(viewPager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager.addOnPageChangeListener(this);
        return view;
    }

    private ViewPagerAdapter pagerAdapter;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // An unfinished right edge means its over-scroll glow is still running, which happens when
        // the user pulls beyond the last page. For example, on page three a left drag that ends in
        // the settling state triggers the switch.
        if (rightEdge != null && !rightEdge.isFinished()) {//拉出去
            // getActivity is null once the fragment is detached. The cast requires the host to be
            // StartActivity.
            if (getActivity() != null) {
                ((StartActivity) getActivity()).showLoginFragment();
            }
        }

    }
}
