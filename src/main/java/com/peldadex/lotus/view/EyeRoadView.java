/*
 * Lays out a sequence of banker/player/tie results as coloured hollow circles in a horizontally
 * scrolling grid six cells tall. The backing list is column-major (index i sits in column i/6, row
 * i%6), so +1 moves one cell down and +6 moves one cell right. addBetResult takes one result per
 * call and places it using cursor state (lastIndex, lastLine, riverNum, lastWin) that carries over
 * between calls; clear() resets that state and the list. Empty cells are filled with
 * RoadBean(true) beans so the list stays a whole number of columns.
 */
package com.peldadex.lotus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.peldadex.lotus.R;
import com.peldadex.lotus.model.BetResult;
import com.peldadex.lotus.model.RoadBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Once a placement throws an exception, the problem flag blocks all later results until clear() is
 * called.
 */
public class EyeRoadView extends LinearLayout {

    private Context context;
    private LinearLayout mRootView;
    private RecyclerView recyclerView;
    private List<RoadBean> roadBeanList = new ArrayList<>();
    private BaseQuickAdapter<RoadBean, BaseViewHolder> adapter;

    private RoadBean lastRoadBean; // 上局结果
    private int lastWin = -1; // 1：庄 2：闲
    /**
     * Length of the current run of same-side wins; 0 while only a tie has been recorded.
     */
    private int lastLine = 0;
    private boolean problem = false;//有问题了
    /**
     * Counts the sideways (+6) moves made by the current run, so a run that turned right can later
     * be traced back to its starting column.
     */
    private int riverNum = 0; // 相同胜利连续局数
    /**
     * List position of the cell holding the most recent non-tie result, or of the first cell while
     * that is still a tie.
     */
    private int lastIndex = 0; // 上一个index

    public EyeRoadView(Context context) {
        this(context, null);
    }

    public EyeRoadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    private void init(Context context){
        mRootView = (LinearLayout) View.inflate(context, R.layout.layout_road_eye, null);
        addView(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
    }

    private void initView(){
        recyclerView = mRootView.findViewById(R.id.rv_road);
        if (adapter == null) {
            // The checks are not exclusive, so a later match replaces the background: nullResult
            // wins over player, and player wins over banker.
            adapter = new BaseQuickAdapter<RoadBean, BaseViewHolder>(R.layout.item_eye, roadBeanList) {
                @Override
                protected void convert(BaseViewHolder holder, RoadBean item) {
                    TextView textView = holder.getView(R.id.tv_eye);
                    if (item.banker) {
                        textView.setBackground(getResources().getDrawable(R.drawable.bg_circle_hollow_red));
                    }
                    if (item.player) {
                        textView.setBackground(getResources().getDrawable(R.drawable.bg_circle_hollow_blue));
                    }
                    if (item.nullResult) {
                        textView.setBackground(getResources().getDrawable(R.drawable.bg_circle_hollow_null));
                    }
                }
            };
            // Six spans in a horizontal grid give columns six cells tall that fill top to bottom
            // and then move right, which is the index arithmetic addBetResult relies on.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 6, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Resets every cursor field together with the list, so the next result takes the first-result
     * path again.
     */
    public void clear() {
        lastRoadBean = null;
        lastWin = -1;
        lastLine = 0;
        lastIndex = 0;
        riverNum = 0;
        roadBeanList.clear();
        adapter.notifyDataSetChanged();
        problem = false;
    }

    /**
     * 添加一条开奖结果
     */
    public void addBetResult(BetResult betResult) {
        if (problem) {
            return;
        }
        if (lastRoadBean == null) {// 第一次或新一局
            RoadBean bean = new RoadBean(betResult.bankerWin, betResult.playerWin);
            if (betResult.tie) {
                bean.tieNum = 1;
                lastLine = 0;
            } else {
                lastLine = 1;
                lastWin = bean.banker ? 1 : 2;
            }
            lastRoadBean = bean;
            // Example: after adding the first bean the size is 1, so remainder is 1 and five
            // padding beans are added, giving one full column of 6.
            roadBeanList.add(bean);
            lastIndex = roadBeanList.size() - 1;
            int remainder = roadBeanList.size() % 6;
            if (remainder != 0) {// 补全6的倍数的求
                for (int i = 0; i < 6 - remainder; i++) {
                    roadBeanList.add(new RoadBean(true));
                }
            }
        } else { // 中间局
            try {
                if (!betResult.tie) { // 不是和就要开始计算了
                    RoadBean bean = new RoadBean(betResult.bankerWin, betResult.playerWin);
                    // Same winner as before: the run either goes down one cell or turns right.
                    if ((betResult.bankerWin && lastWin == 1) || (betResult.playerWin && lastWin == 2)) { // 胜利递进
                        // lastIndex is the last list element, which is the bottom row of the last
                        // column, so the run cannot go down and turns right into a new padding
                        // column.
                        if ((lastIndex + 1) == roadBeanList.size()) {
                            lastIndex = lastIndex + 6;
                            if (roadBeanList.size() < lastIndex) {
                                for (int i = 0; i < 6; i++) {
                                    roadBeanList.add(new RoadBean(true));
                                }
                            }
                            roadBeanList.remove(lastIndex);
                            roadBeanList.add(lastIndex, bean);
                            riverNum++;
                        } else if (roadBeanList.get(lastIndex + 1).nullResult && riverNum == 0) {
                            lastIndex++;
                            roadBeanList.remove(lastIndex);
                            roadBeanList.add(lastIndex, bean);
                        } else {
                            lastIndex = lastIndex + 6;
                            if (roadBeanList.size() <= lastIndex) {
                                for (int i = 0; i < 6; i++) {
                                    roadBeanList.add(new RoadBean(true));
                                }
                            }
                            roadBeanList.remove(lastIndex);
                            roadBeanList.add(lastIndex, bean);
                            riverNum++;
                        }
                        lastLine++;
                    } else {
                        // The winner changed, so a new run starts at the top of a new column.
                        if (riverNum == 0) {
                            if (lastLine == 0) {
                                // Only a tie has been seen so far, so the first cell's sides are
                                // overwritten instead of starting a new column.
                                RoadBean last = roadBeanList.get(0);
                                last.banker = bean.banker;
                                last.player = bean.player;
                                roadBeanList.remove(0);
                                roadBeanList.add(0, last);
                            } else {
                                // lastIndex - (lastLine - 1) is the top of the run's column, and
                                // +6 moves to the next column. Example: a run at indices 6, 7, 8
                                // has lastLine 3 and lastIndex 8, so 8 + 4 = 12.
                                if (lastIndex + (6 - lastLine + 1) < roadBeanList.size()) {
                                    lastIndex = lastIndex + (6 - lastLine + 1);
                                    roadBeanList.remove(lastIndex);
                                    roadBeanList.add(lastIndex, bean);
                                } else {
                                    roadBeanList.add(bean);
                                    lastIndex = roadBeanList.size() - 1;
                                    int remainder = roadBeanList.size() % 6;
                                    if (remainder != 0) {// 补全6的倍数的求
                                        for (int i = 0; i < 6 - remainder; i++) {
                                            roadBeanList.add(new RoadBean(true));
                                        }
                                    }
                                }
                            }
                        } else {
                            // The run that turned right began on the top row, so the new run
                            // starts one column to the right of where it ended.
                            if (lastIndex % 6 == 0) { // 横向
                                // The target is one past the end of the list, so the bean is
                                // appended together with five padding beans to form a new column.
                                if (lastIndex + 6 == roadBeanList.size()) {
                                    lastIndex = lastIndex + 6;
                                    roadBeanList.add(bean);
                                    for (int i = 0; i < 5; i++) {
                                        roadBeanList.add(new RoadBean(true));
                                    }
                                } else {
                                    lastIndex = lastIndex + 6;
                                    roadBeanList.remove(lastIndex);
                                    roadBeanList.add(lastIndex, bean);
                                }
                            } else { // 纵向
                                // Undoes riverNum - 1 right moves and lastLine - riverNum - 1 down
                                // moves to reach the top of the column after the run's start.
                                // Example: start 6, down to 8, then right to 14 and 20 gives
                                // lastLine 5 and riverNum 2, so 20 - 6 - 2 = 12.
                                lastIndex = (lastIndex - (riverNum - 1) * 6 - (lastLine - riverNum - 1));
                                roadBeanList.remove(lastIndex);
                                roadBeanList.add(lastIndex, bean);
                            }
                        }
                        lastWin = bean.banker ? 1 : 2;
                        riverNum = 0;
                        // The new result counts as a run of length 1 with no sideways moves yet.
                        lastLine = 1;
                    }
                    lastRoadBean = bean;
                } else { // 开和
                    // A tie adds no cell; it raises tieNum on the cell at lastIndex.
                    lastRoadBean = roadBeanList.get(lastIndex);
                    lastRoadBean.tieNum++;
                    roadBeanList.remove(lastIndex);
                    roadBeanList.add(lastIndex, lastRoadBean);
                }
            } catch (Exception e) {
                problem = true;
                e.printStackTrace();
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        // Redraws the whole grid after every result, because placement can replace beans and add
        // padding anywhere in the list.
        adapter.notifyDataSetChanged();
    }
}
