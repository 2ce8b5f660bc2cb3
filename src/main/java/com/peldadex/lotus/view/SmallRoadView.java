/*
 * Draws a road as a RecyclerView grid of six-row columns filled top to bottom, so list index i
 * shows at column i/6, row i%6. Each BetResult passed to addBetResult is placed into the flat
 * roadBeanList, which is padded with empty beans in whole columns. The fields lastIndex, lastLine,
 * riverNum and lastWin persist between calls and describe the last cell written and the current
 * run; clear() resets them together with the list. A run of the same winner goes down a column and
 * turns right along the same row once blocked. A change of winner starts at the top of the next
 * column. An exception while placing latches problem, so later calls do nothing until clear().
 */
package com.peldadex.lotus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * 小路
 */
public class SmallRoadView extends LinearLayout {
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter as its data; ties never add cells, they only raise tieNum on an
     * existing bean.
     */
    private List<RoadBean> roadBeanList = new ArrayList();
    private BaseQuickAdapter<RoadBean, BaseViewHolder> adapter;

    private LinearLayout mRootView;
    /**
     * Null means nothing has been placed yet, which is the test addBetResult uses for its
     * first-call path.
     */
    private RoadBean lastRoadBean;
    private int lastWin = -1; //庄1, 闲2
    /**
     * Number of cells in the current run of one winner, turned cells included; 0 while only ties
     * have arrived.
     */
    private int lastLine = 0;

    /**
     * Latched by the catch in addBetResult; while true, every add is ignored.
     */
    private boolean problem = false;
    /**
     * Count of cells in the current run placed by turning right instead of going down.
     */
    private int riverNum = 0;
    /**
     * List index of the last placed cell; ties stack onto the bean here.
     */
    private int lastIndex = 0;

    private Context context;

    public SmallRoadView(Context context) {
        this(context, null);
    }

    public SmallRoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        mRootView = (LinearLayout) LinearLayout.inflate(context, R.layout.layout_road_eye, null);
        addView(mRootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        initView();
    }

    private void initView() {
        recyclerView = mRootView.findViewById(R.id.rv_road);
        if (adapter == null) {
            adapter = new BaseQuickAdapter<RoadBean, BaseViewHolder>(R.layout.item_eye, roadBeanList) {
                @Override
                protected void convert(BaseViewHolder helper, RoadBean item) {
                    TextView circle = helper.getView(R.id.tv_eye);
                    // The checks run in order, so if several flags were set the last matching one
                    // decides the drawable.
                    if (item.banker)
                        circle.setBackground(getResources().getDrawable(R.drawable.bg_circle_solid_red));
                    if (item.player)
                        circle.setBackground(getResources().getDrawable(R.drawable.bg_circle_solid_blue));
                    if (item.nullResult)
                        circle.setBackground(getResources().getDrawable(R.drawable.bg_circle_solid_null));
                }
            };
            // Six spans laid out horizontally make columns of six cells, filled top to bottom and
            // scrolled sideways.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 6, GridLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * 清除
     */
    public void clear() {
        lastRoadBean = null;
        lastWin = -1; //庄1, 闲2
        lastLine = 0;
        lastIndex = 0;
        riverNum = 0;
        // The adapter was built over this same list, so it is cleared in place before notifying.
        roadBeanList.clear();
        adapter.notifyDataSetChanged();
        problem = false;
    }

    /**
     * 小路逻辑如下
     * 0. 把小路存储在一个List<RoadBean>对象中，调用add方法依次填充小路状态，然后adapter.notifyDataSetChanged()即可
     * 1. 当庄/闲信息第一次添加到小路集合中时，直接添加进去，但因为6个元素组成一列，所以得用空bean把这一列填满
     * 2. 之后如果这次结果与前一次庄/闲相同，添加到下方空位，下方已到底或有颜色时添加到右边一列("拐弯"，riverNum计数)
     * 3. 如果这次结果与前一次不同，换到下一列：无"拐弯"时为本列顶部右边一格，有"拐弯"时为长龙起始列右边一列的顶部
     * 4. 和结果单独处理，累加到当前位置的tieNum；如果第一次添加结果是和，那么下一次的庄/闲状态添加到第一个位置
     */
    public void addBetResult(BetResult betResult) {
        if (problem)
            return;
        // Example: a first banker goes to index 0 with lastLine 1 and lastWin 1, then m = 1 adds 5
        // empties, giving one full column of size 6. A first tie instead keeps lastWin at -1 and
        // lastLine 0.
        if (lastRoadBean == null) {
            RoadBean roadBean = new RoadBean(betResult.bankerWin, betResult.playerWin);
            if (betResult.tie) {
                roadBean.tieNum = 1;
                lastLine = 0;
            } else {
                lastLine = 1;
                lastWin = roadBean.banker ? 1 : 2;
            }
            lastRoadBean = roadBean;
            roadBeanList.add(lastRoadBean);
            lastIndex = roadBeanList.size() - 1;
//            填充5个空进去
            int m = (lastIndex+1)%6;
            if (m != 0) {
                for (int i = 0; i < 6 - m; i++) {
                    roadBeanList.add(new RoadBean(true));
                }
            }
        } else {
            try {
                if (!betResult.tie) {
                    RoadBean roadBean = new RoadBean(betResult.bankerWin, betResult.playerWin);
                    // Same winner as the current run, so the run is extended.
                    if ((betResult.bankerWin && lastWin == 1) || (betResult.playerWin && lastWin == 2)) { //前一个和这一个连续
                        int size = roadBeanList.size();
                        // The last cell is the final list element. Example: lastIndex 5 with size
                        // 6 moves to 11, a column of 6 empties brings the size to 12, and the bean
                        // replaces index 11, the same row in the new column.
                        if (lastIndex + 1 == size) { //添加到新的元素上
                            lastIndex += 6;
                            if (size < lastIndex) {
                                for (int i = 0; i < 6; i++) {
                                    RoadBean bean = new RoadBean(true);
                                    roadBeanList.add(bean);
                                }
                            }
                            roadBeanList.remove(lastIndex);
                            roadBeanList.add(lastIndex, roadBean);
                            riverNum += 1;
                        } else {
                            // The run moves to index lastIndex+1 only if that bean is empty and
                            // the run has not turned yet; after one turn it keeps going right.
                            if (roadBeanList.get(lastIndex + 1).nullResult && riverNum == 0) { //检查底下是否为空
                                lastIndex += 1;
                                roadBeanList.remove(lastIndex);
                                roadBeanList.add(lastIndex, roadBean);
                            } else { //底下有颜色了，下一个bean添加到拐弯处
                                // Turning keeps the row and moves one column right, first
                                // appending a column of empties if the list does not reach that
                                // index.
                                lastIndex += 6;
                                if (size <= lastIndex) {
                                    for (int i = 0; i < 6; i++) {
                                        RoadBean bean = new RoadBean(true);
                                        roadBeanList.add(bean);
                                    }
                                }
                                roadBeanList.remove(lastIndex);
                                roadBeanList.add(lastIndex, roadBean);
                                riverNum += 1;
                            }
                        }
                        lastLine += 1;
                    } else { //要换一列，无论左右
                        if (riverNum == 0) { //上一个之前并没有"拐弯"
                            // lastLine 0 means only ties came before, so the winner flags are
                            // written into the bean at index 0, which keeps its tieNum, and
                            // lastIndex stays 0.
                            if (lastLine == 0) { //添加到第一个空位置,无论列满不满
                                RoadBean bean = roadBeanList.get(0);
                                bean.banker = roadBean.banker;
                                bean.player = roadBean.player;
                                roadBeanList.remove(0);
                                roadBeanList.add(0, bean);
                            } else { //这列元素还没满，右边无元素，将lastIndex跳到这一列的最下面，依据（6-lastLine）+ 1的大小判断列有没有占满
                                // Jumps from the run's last cell to the top of the next column.
                                // Example: a run at 0–2 gives lastLine 3, so 2 + 4 = 6. The bean
                                // replaces index 6 if it exists; otherwise it is appended and the
                                // new column is padded.
                                if (lastIndex + (6 - lastLine + 1) < roadBeanList.size()) { //右边有元素了
                                    lastIndex += 6 - lastLine + 1;
                                    roadBeanList.remove(lastIndex);
                                    roadBeanList.add(lastIndex, roadBean);
                                } else { //右边无元素
                                    roadBeanList.add(roadBean);
                                    lastIndex = roadBeanList.size() - 1;
//                                    填充5个空进去
                                    int m = (lastIndex+1)%6;
                                    if (m != 0) {
                                        for (int i = 0; i < 6 - m; i++) {
                                            RoadBean bean = new RoadBean(true);
                                            roadBeanList.add(bean);
                                        }
                                    }
                                }
                            }
                        } else { //上一个之前有"拐弯"
                            // The turned run ended in row 0, so the top of the next column is
                            // lastIndex + 6, appended with 5 empties when the list ends exactly
                            // there.
                            if (lastIndex % 6 == 0) {  //长龙后的拐弯处
                                if ((lastIndex + 6) == roadBeanList.size()) { //右边无元素
//                                    填充5个空进去
                                    lastIndex += 6;
                                    roadBeanList.add(roadBean);
                                    for (int i = 0; i < 5; i++) {
                                        RoadBean bean = new RoadBean(true);
                                        roadBeanList.add(bean);
                                    }
                                } else {//右边有元素
                                    lastIndex += 6;
                                    roadBeanList.remove(lastIndex);
                                    roadBeanList.add(lastIndex, roadBean);
                                }
                            } else { //长龙后的非拐弯处
                                // Steps back over the turned columns and the vertical part to the
                                // top of the column right of where the run started. Example: six
                                // bankers at 0–5 and one turned to 11 give lastLine 7 and riverNum
                                // 1, so 11 - 0 - 5 = 6.
                                lastIndex = lastIndex - (riverNum - 1) * 6 - (lastLine - riverNum - 1); //计算占满最顶后的起始索引
                                roadBeanList.remove(lastIndex);
                                roadBeanList.add(lastIndex, roadBean);
                            }
                        }
                        // A new run starts with one cell and no turns.
                        lastWin = roadBean.banker ? 1 : 2;
                        riverNum = 0;
                        lastLine = 1;
                    }
                    lastRoadBean = roadBean;
                } else {
                    // Ties raise tieNum on the bean at lastIndex; removing it and re-adding it at
                    // the same index leaves the list size and order unchanged.
                    lastRoadBean = roadBeanList.get(lastIndex);
                    lastRoadBean.tieNum += 1;
                    roadBeanList.remove(lastIndex);
                    roadBeanList.add(lastIndex, lastRoadBean);
                }
            } catch (Exception e) {
                // Any exception from the index arithmetic stops all further placement and shows
                // its message in a Toast.
                problem = true;
                e.printStackTrace();
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        // Runs after every call that got past the problem check, including one that threw.
        adapter.notifyDataSetChanged();
    }
}
