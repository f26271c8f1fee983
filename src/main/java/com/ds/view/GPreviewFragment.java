/*
 * Hosts a swipeable image preview inside a fragment. newInstance packs the image list, start
 * index, indicator type and a visibility flag into the arguments and keeps the new instance in the
 * static content field. onCreateView first runs initData, which reads the arguments back and
 * builds one PicPreviewFragment per image. It then runs initView, which feeds those pages to a
 * ViewPager through the inner adapter and shows either a Bezier dot indicator or a text counter.
 * onDestroyView detaches the pager and empties the shared lists, and transformOut hides the
 * indicator once.
 */
package com.ds.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ds.voicesprite.R;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.ZoomMediaLoader;
import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.view.BasePhotoFragment;
import com.previewlibrary.wight.BezierBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GPreviewFragment extends Fragment {

    private final static String TAG = GPreviewFragment.class.getName();
    private ViewPager viewPager;
    protected int currentIndex;
    private List<IThumbViewInfo> imgUrls;
    private View parentView;
    private TextView ltAddDot;
    private BezierBannerView bezierBannerView;
    /**
     * Set to true by the first transformOut call, so that every later call returns at once.
     */
    protected boolean isTransformOut = false;
    /**
     * Holds one page per image, in image order; the adapter serves pages from this list by
     * position, so its size is the page count. onDestroyView sets it to null and initData
     * recreates it.
     */
    private List<BasePhotoFragment> fragments = new ArrayList<BasePhotoFragment>();
     private GPreviewBuilder.IndicatorType type;
     /**
      * Set by newInstance and cleared by exit; it holds one reference, so creating a second
      * preview replaces the first.
      */
     static GPreviewFragment content;
    private boolean isShow=true;

    /**
     * The keys written here must match the keys initData reads back.
     */
    public static GPreviewFragment newInstance(ArrayList<IThumbViewInfo> imgUrls,int currentIndex, GPreviewBuilder.IndicatorType type, boolean isShow){
        GPreviewFragment fragment = new GPreviewFragment();
        content=fragment;
        Bundle data = new Bundle();

        data.putParcelableArrayList("imagePaths",imgUrls);
        data.putInt("position", currentIndex);
        data.putSerializable("type", type);
        data.putBoolean("isShow", isShow);
        fragment.setArguments(data);
        return fragment;
    }

    public GPreviewFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            parentView=  inflater.inflate(R.layout.activity_custom_preview,container,false);
        // initData must run before initView, because the adapter and the counter text read the
        // fragments and imgUrls built here.
        initData();
        initView();
        return parentView;
    }

    @Override
    public void onDestroyView() {
        // requireNonNull throws if the fragment is no longer attached to an activity when its view
        // is destroyed.
        ZoomMediaLoader.getInstance().getLoader().clearMemory(Objects.requireNonNull(getActivity()));
        if (viewPager != null) {
            // The adapter is detached before the fragments list becomes null, so the pager no
            // longer asks it for pages.
            viewPager.setAdapter(null);
            viewPager.clearOnPageChangeListeners();
            viewPager.removeAllViews();
            viewPager = null;
        }
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }

        if (imgUrls != null) {
            imgUrls.clear();
            imgUrls = null;
        }
        super.onDestroyView();
    }

    public int setContentLayout() {
        return 0;
    }

    private void initData() {

        ArrayList<IThumbViewInfo> paths = getArguments().getParcelableArrayList("imagePaths");
        // A new list is built so that imgUrls.clear() in onDestroyView leaves the list held in the
        // arguments Bundle intact.
        imgUrls = paths == null ? null : new ArrayList<IThumbViewInfo>(paths);
        // A missing position gives -1, which matches no index in iniFragment, so no page is
        // flagged as current.
        currentIndex = getArguments().getInt("position", -1);
        type= (GPreviewBuilder.IndicatorType) getArguments().getSerializable("type");
        isShow =getArguments().getBoolean("isShow",true);
        // Needed when the view is recreated, because onDestroyView set the list to null.
        if (fragments == null) {
            fragments = new ArrayList<BasePhotoFragment>();
        }
        iniFragment(imgUrls,currentIndex, PicPreviewFragment.class);
    }

    /**
     *
     * @param imgUrls 图片url地址
     * @param currentIndex 当前页
     * @param tcls 实例化图片管理类
     */
    protected void iniFragment(List<IThumbViewInfo> imgUrls, int currentIndex, Class<? extends PicPreviewFragment> tcls) {
        // Only the page whose index equals currentIndex gets true; for three images and index 1
        // the flags are false, true, false. A null list adds no pages.
        if (imgUrls != null) {
            for (int i = 0,len = imgUrls.size(); i < len; i++) {
                fragments.add(PicPreviewFragment.getInstance(tcls, imgUrls.get(i), currentIndex == i, false,false, 0.5f));
            }
        }
    }


    private void initView() {
        viewPager = parentView.findViewById(R.id.viewPager);
        // The child fragment manager nests the page fragments inside this fragment's lifecycle.
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        bezierBannerView = parentView.findViewById(R.id.bezierBannerView);
        ltAddDot = parentView.findViewById(R.id.ltAddDot);

        // Any other type, including null, uses the text counter.
        if (type == GPreviewBuilder.IndicatorType.Dot) {
            bezierBannerView.setVisibility(View.VISIBLE);
            bezierBannerView.attachToViewpager(viewPager);
        }else {
            ltAddDot.setVisibility(View.VISIBLE);
            // The counter is 1-based: index 0 of five images passes 1 and 5 to string_count.
            ltAddDot.setText(getString(R.string.string_count,currentIndex+1,imgUrls.size()));
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int currentIndex) {
                            if (ltAddDot!=null)
                            ltAddDot.setText(getString(R.string.string_count,currentIndex+1,imgUrls.size()));
                            // Keeps the field in step with the page that was selected.
                            GPreviewFragment.this.currentIndex=currentIndex;
                            viewPager.setCurrentItem(GPreviewFragment.this.currentIndex, true);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
        // isShow hides the indicators only when there is exactly one image.
        if (fragments.size()==1&&!isShow){
            bezierBannerView.setVisibility(View.GONE);
            ltAddDot.setVisibility(View.GONE);
        }

    }


    /**
     * 开始out动画
     */
    public void transformOut() {
        if (isTransformOut){ return;}
        this.getViewPager().setEnabled(false);
        isTransformOut = true;
        int currentItem = viewPager.getCurrentItem();
        // A valid index hides whichever indicator initView showed; otherwise exit is called.
        if (currentItem < imgUrls.size()) {
            BasePhotoFragment fragment = fragments.get(currentItem);
                if(type != GPreviewBuilder.IndicatorType.Dot){
                    ltAddDot.setVisibility(View.GONE);
                }else{
                    bezierBannerView.setVisibility(View.GONE);
                }
        } else {
            exit();
        }
    }





    public List<BasePhotoFragment> getFragments() {
        return fragments;
    }



    /**
     * Only clears the static reference; it does not remove the fragment.
     */
    public void exit(){
        content=null;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }




    /**
     * getItem returns the page already built in fragments instead of creating a new one, so the
     * list must be filled before the adapter is set.
     */
    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Reports zero pages once onDestroyView has set the list to null.
            return fragments == null ? 0 : fragments.size();
        }
    }


}
