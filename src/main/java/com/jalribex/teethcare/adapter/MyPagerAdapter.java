/*
 * Builds one ViewPager history page for each BrushingRecord in the list. It inflates a fresh
 * vp_history layout every time and fills it through renderData. The ViewHolder constructor stores
 * itself as the view's tag, and renderData reads it back, so the holder must exist before
 * rendering. Type 1 records show only the duration panel. Other types show the teeth-area model,
 * the coverage percent, time against the user's target from Common.userInfo, and a tip chosen by
 * coverage.
 */
package com.jalribex.teethcare.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalribex.teethcare.R;
import com.jalribex.teethcare.customviews.RxRoundProgress2;
import com.jalribex.teethcare.customviews.TeethModelRelativeLayoutHistory;
import com.jalribex.teethcare.javabeans.BrushingRecord;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.LanguageUtils;
import com.jalribex.teethcare.utils.Util;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {

    private LayoutInflater mLayoutInflater = null;
    Context mContext;
    /**
     * The caller's list is held directly, so the pages follow its current contents.
     */
    List<BrushingRecord> mList;

    public MyPagerAdapter(Context context,List<BrushingRecord> list) {
        this.mContext = context;
        mList=list;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        // PagerAdapter requires notifyDataSetChanged after the list size changes, or paging
        // breaks.
        return mList.size();

    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Inflated without a parent so that container.addView below attaches it; pages are never
        // recycled.
        View v = mLayoutInflater.inflate(R.layout.vp_history, null,false);
        // Constructing the holder tags v with it, which is how renderData finds the child views.
        ViewHolder vh=new ViewHolder(v);
        renderData(v,position);
        container.addView(v);

        // Returning the page view itself lets isViewFromObject use identity and lets destroyItem
        // cast the object back to a View.
        return v;
    }

    private void renderData(View v,int position) {
        ViewHolder vh= (ViewHolder) v.getTag();
        final  BrushingRecord record=mList.get(position);
        int totalTime=mList.get(position).getTotalTime();
        // Formats seconds as minutes and seconds, e.g. 125 gives "02:05".
        String str_totalTime=Util.concateZero(totalTime/60)+":"+Util.concateZero(totalTime%60);
        if(mList.get(position).getType()==1){
            //非实时
            vh.ll_realtime.setVisibility(View.GONE);
            vh.tv_nonRealTimeDuration.setText(str_totalTime);
            vh.ll_nonRealtime.setVisibility(View.VISIBLE);
        }else{
            //实时数据
            vh.modelRelativeLayout.areaDisplay(record.getArea1(),
                    record.getArea2(),
                    record.getArea3(),
                    record.getArea4(),
                    record.getArea5(),
                    record.getArea6());
            vh.rxRoundProgress.setPercent(record.getPercent());
            vh.ll_nonRealtime.setVisibility(View.GONE);
            vh.tv_duration.setText(str_totalTime);
            // Target percentage computed in float, then truncated: 90 s against a 120 s target
            // gives 75. The bar's maximum is 100, and ProgressBar clamps higher values such as
            // 150.
            int finishPercent=(int)((float)record.getTotalTime()/ Common.userInfo.getBrushTime()*100);
            vh.myProgress.setMax(100);
            vh.myProgress.setProgress(finishPercent);
            // Tip chosen by coverage: below 60 uses history_str1, exactly 100 uses history_str2,
            // and anything else uses history_str3; each string is parsed as HTML.
            if(record.getPercent()<60){
                String nickname=Common.userInfo.getNickName();
                String fulltips=mContext.getResources().getString(R.string.history_str1);
                Spanned spanned = Html.fromHtml(fulltips);
                vh.tv_tips.setText(spanned);
            }else if(record.getPercent()==100){
                String nickname=Common.userInfo.getNickName();
                String fulltips;
                // Russian uses history_str2 as is; other languages fill its format slot with
                // "100%".
                if(Common.mLanguageUtils.getLanguage()==LanguageUtils.L_RUSSIAN){
                    fulltips=mContext.getResources().getString(R.string.history_str2);
                }else{
                    fulltips=String.format(mContext.getResources().getString(R.string.history_str2),"100%");
                }

                Spanned spanned = Html.fromHtml(fulltips);
                vh.tv_tips.setText(spanned);
            }else{
                String nickname=Common.userInfo.getNickName();
                String fulltips=mContext.getResources().getString(R.string.history_str3);
                Spanned spanned = Html.fromHtml(fulltips);
                vh.tv_tips.setText(spanned);
            }
        }
    }

    /**
     * Removes the view returned by instantiateItem; nothing is cached, so returning to the page
     * inflates it again.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        View content_view = (View) object;
        container.removeView(content_view);

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Child views of one page, looked up once and attached to the page as its tag.
     */
    class ViewHolder{

        TeethModelRelativeLayoutHistory modelRelativeLayout;

        RxRoundProgress2 rxRoundProgress;
        TextView tv_duration,tv_tips,tv_nonRealTimeDuration;
        LinearLayout ll_realtime,ll_nonRealtime;
        ProgressBar myProgress;

        public ViewHolder(View v) {
            modelRelativeLayout=v.findViewById(R.id.vp_history_teethModel);
            tv_duration=v.findViewById(R.id.frag_realtimeData_history_tv_duration);
            tv_tips=v.findViewById(R.id.frag_realtimeData_history_tv_tips);
            ll_realtime=v.findViewById(R.id.vp_history_ll_realtime);
            ll_nonRealtime=v.findViewById(R.id.vp_history_ll_nonRealtime);
            tv_nonRealTimeDuration=v.findViewById(R.id.vp_history_tv_nonRealTime);
            rxRoundProgress=v.findViewById(R.id.vp_history_rxRoundProgress);
            myProgress=v.findViewById(R.id.frag_realtimeData_history_progressBar);

            v.setTag(this);
        }
    }

}
