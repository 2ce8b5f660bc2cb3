/*
 * Draws a road as a RecyclerView grid of six-row columns in which each cell is a LineView coloured
 * red for banker, blue for player and transparent for empty beans. addBetResult takes BetResults
 * one at a time and writes them into the flat roadBeanList; index i shows at column i/6, row i%6,
 * and the list grows in whole padded columns. lastIndex, lastLine, riverNum and lastWin carry the
 * position and current run between calls until clear() resets them. Runs go down, then turn right
 * along the same row; a new winner starts at the top of the next column. An exception latches
 * problem and blocks later adds.
 */
package com.peldadex.lotus.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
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
 * 曱甴路
 */
public class YouYueRoadView extends LinearLayout {
	private RecyclerView recyclerView;
	private List<RoadBean> roadBeanList = new ArrayList();
	private BaseQuickAdapter<RoadBean, BaseViewHolder> adapter;

	private LinearLayout mRootView;
	/**
	 * Null until the first result arrives; addBetResult branches on it.
	 */
	private RoadBean lastRoadBean;
	private int lastWin = -1; //庄1, 闲2
	/**
	 * Length of the current one-winner run, turned cells included; 0 while only ties have been
	 * seen.
	 */
	private int lastLine = 0;

	private boolean problem = false;
	/**
	 * Cells of the current run placed by turning right.
	 */
	private int riverNum = 0;
	/**
	 * Index of the last placed cell, where ties accumulate.
	 */
	private int lastIndex = 0;

	private Context context;

	public YouYueRoadView(Context context) {
		this(context, null);
	}

	public YouYueRoadView(Context context, AttributeSet attrs) {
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
			adapter = new BaseQuickAdapter<RoadBean, BaseViewHolder>(R.layout.item_youyue, roadBeanList) {
				@Override
				protected void convert(BaseViewHolder helper, RoadBean item) {
					LineView line = helper.getView(R.id.lv_youyue);
					// Only the LineView colour changes, so empty beans stay in the grid but draw
					// transparent.
					if (item.banker)
						line.setTextColor(Color.RED);
					if (item.player)
						line.setTextColor(Color.BLUE);
					if (item.nullResult)
						line.setTextColor(Color.TRANSPARENT);
				}
			};
			// Six horizontal spans give six-row columns filled top to bottom.
			GridLayoutManager layoutManager = new GridLayoutManager(context, 6, GridLayoutManager.HORIZONTAL, false);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(adapter);
		} else {
			adapter.setNewData(roadBeanList);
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
		roadBeanList.clear();
		adapter.notifyDataSetChanged();
		problem = false;
	}

	/**
	 * 路单逻辑如下
	 * 0. 把路单存储在一个List<RoadBean>对象中，调用add方法依次填充状态，然后adapter.notifyDataSetChanged()即可
	 * 1. 当庄/闲信息第一次添加到集合中时，直接添加进去，但因为6个元素组成一列，所以得用空bean把这一列填满
	 * 2. 之后如果这次结果与前一次庄/闲相同，添加到下方空位，下方已到底或有颜色时添加到右边一列("拐弯"，riverNum计数)
	 * 3. 如果这次结果与前一次不同，换到下一列：无"拐弯"时为本列顶部右边一格，有"拐弯"时为长龙起始列右边一列的顶部
	 * 4. 和结果单独处理，累加到当前位置的tieNum；如果第一次添加结果是和，那么下一次的庄/闲状态添加到第一个位置
	 */
	public void addBetResult(BetResult betResult) {
		if (problem)
			return;
		// Example: a first player goes to index 0 and 5 empties fill the column; a first tie
		// leaves lastWin at -1 so the next winner takes index 0.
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
					if ((betResult.bankerWin && lastWin == 1) || (betResult.playerWin && lastWin == 2)) { //前一个和这一个连续
						int size = roadBeanList.size();
						// The last cell is the list's final element. Example: 5 becomes 11, 6
						// empties are appended and index 11 is replaced.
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
							// Moves to index lastIndex+1 only while that bean is empty and the run
							// has not turned.
							if (roadBeanList.get(lastIndex + 1).nullResult && riverNum == 0) { //检查底下是否为空
								lastIndex += 1;
								roadBeanList.remove(lastIndex);
								roadBeanList.add(lastIndex, roadBean);
							} else { //底下有颜色了，下一个bean添加到拐弯处
								// The turn keeps the row in the next column, padding a column when
								// the list is too short.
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
							if (lastLine == 0) { //添加到第一个空位置,无论列满不满
								RoadBean bean = roadBeanList.get(0);
								bean.banker = roadBean.banker;
								bean.player = roadBean.player;
								roadBeanList.remove(0);
								roadBeanList.add(0, bean);
							} else { //这列元素还没满，右边无元素，将lastIndex跳到这一列的最下面，依据（6-lastLine）+ 1的大小判断列有没有占满
								// Example: a run at 0–2 with lastLine 3 targets 2 + 4 = 6, the top
								// of the next column.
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
								// Example: cells 0–5 plus a turn at 11 give 11 - 0 - (7 - 1 - 1) =
								// 6, the top of the column right of the run's start.
								lastIndex = lastIndex - (riverNum - 1) * 6 - (lastLine - riverNum - 1); //计算占满最顶后的起始索引
								roadBeanList.remove(lastIndex);
								roadBeanList.add(lastIndex, roadBean);
							}
						}
						lastWin = roadBean.banker ? 1 : 2;
						riverNum = 0;
						lastLine = 1;
					}
					lastRoadBean = roadBean;
				} else {
					// A tie changes only tieNum at lastIndex; the list keeps its size.
					lastRoadBean = roadBeanList.get(lastIndex);
					lastRoadBean.tieNum += 1;
					roadBeanList.remove(lastIndex);
					roadBeanList.add(lastIndex, lastRoadBean);
				}
			} catch (Exception e) {
				// Stops all later placement until clear() and shows the exception message.
				problem = true;
				e.printStackTrace();
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		adapter.notifyDataSetChanged();
	}
}
