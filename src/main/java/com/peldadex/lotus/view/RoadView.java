/*
 * Keeps a running scoreboard of banker, player and tie results. Each addBetResult call adds a cell
 * to a bead-plate grid and updates the win and pair counters. It also places the result in a
 * streak grid and feeds three derived road views and their next-result preview circles. Both grids
 * use a horizontal six-span GridLayoutManager, so list index i is drawn at grid column i / 6, row
 * i % 6. Placement and the derived roads share cursor state (lastIndex, lastLine, column,
 * riverNum, lastWin) and the column lengths in roadLineMap, so results must arrive in play order.
 * After any exception the view ignores further results until clear() resets everything.
 */
package com.peldadex.lotus.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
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
import java.util.HashMap;
import java.util.List;

public class RoadView extends LinearLayout{

    private Context context;
    private LinearLayout mRootView;
    private EyeRoadView eyeRoadView;
    private YouYueRoadView youYueRoadView;
    private SmallRoadView smallRoadView;
    private RecyclerView rvZhuPan,recyclerView;
    private TextView tvGamesNum,tvBankerWinNum,tvPlayWinNum,tvTieWinNum,tvNextBankerEye,tvNextPlayerEye,tvNextBankerSmall,tvNextPlayerSmall;
    private LineView lvNextBankerYouYue,lvNextPlayerYouYue;
    private TextView tvBankerPairNum,tvPlayerPairNum;

    private BaseQuickAdapter<RoadBean,BaseViewHolder> adapter;
    private BaseQuickAdapter<BetResult,BaseViewHolder> zhuPanAdapter;

    /**
     * Maps a finished streak column number (1-based) to its length. It is filled only when a new
     * column starts, so key k exists only for columns before the current one; a get on a missing
     * key fails when unboxed to int.
     */
    private HashMap<Integer,Integer> roadLineMap = new HashMap<>();

    /**
     * Cells of the streak grid in column-major order with six rows, mixing real cells and
     * placeholder padding; tie counts live on the cell they follow.
     */
    private List<RoadBean> roadBeanList = new ArrayList<>();
    /**
     * Every accepted result in arrival order, one bead-plate cell each.
     */
    private List<BetResult> betResultList = new ArrayList<>();
    /**
     * Winner of the current streak: 1 banker, 2 player, -1 before the first non-tie result.
     */
    private int lastWin = -1;
    /**
     * Number of results in the current streak column; it is 0 only while the road holds nothing
     * but ties.
     */
    private int lastLine = 0;
    /**
     * Set when placement throws; addBetResult then returns at once until clear().
     */
    private boolean problem = false;
    /**
     * How many cells of the current streak were placed sideways (index + 6) instead of downward;
     * reset to 0 when a new streak starts.
     */
    private int riverNum=0;
    /**
     * List index of the most recently placed streak cell.
     */
    private int lastIndex=0;
    /**
     * 1-based logical number of the current streak; a streak that turns sideways still counts as
     * one column.
     */
    private int column=1;
    /**
     * True while the road began with ties, so the first banker or player result fills cell 0
     * instead of opening a new column.
     */
    private boolean isFirstChange = false;
    /**
     * Only tested for null, to tell the very first result from later ones.
     */
    private RoadBean lastRoadBean;
    /**
     * Preview codes for the three derived roads: 0 shows empty circles, 1 colours the banker
     * preview red and the player preview blue, and 2 swaps the colours.
     */
    private int bankerEyeNext = 0;
    private int bankerSmallNext = 0;
    private int bankerYouYueNext = 0;

    /**
     * Running totals shown in the header text views; one result can raise several of them, such as
     * a win plus a pair.
     */
    private int bankerWinNum=0;
    private int playerWinNum=0;
    private int tieWinNum=0;
    private int bankerPairNum=0;
    private int playerPairNum=0;
    private int gameNum=0;

    /**
     * Code-only constructor; it delegates with null attributes so both paths run the same
     * inflation.
     */
    public RoadView(Context context) {
        this(context,null);
    }

    /**
     * Inflation constructor; keeps the Context for the layout managers and the error Toast.
     */
    public RoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    /**
     * Inflates the road layout without a parent, then attaches it here at full width and wrap
     * height, so every child lookup goes through mRootView.
     */
    private void init(Context context) {
        mRootView = (LinearLayout) View.inflate(context, R.layout.layout_road, null);
        addView(mRootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        initView();
    }

    /**
     * Looks up the child views and builds both adapters. The adapters wrap the live lists, so
     * later list edits need only notifyDataSetChanged.
     */
    private void initView() {
        eyeRoadView = mRootView.findViewById(R.id.eye_road_view);
        youYueRoadView = mRootView.findViewById(R.id.youyue_road_view);
        smallRoadView = mRootView.findViewById(R.id.small_road_view);
        rvZhuPan = mRootView.findViewById(R.id.rv_zhupanlu);
        tvGamesNum = mRootView.findViewById(R.id.tv_games_num);
        tvBankerWinNum = mRootView.findViewById(R.id.tv_banker_win_num);
        tvPlayWinNum = mRootView.findViewById(R.id.tv_player_win_num);
        tvTieWinNum = mRootView.findViewById(R.id.tv_tie_win_num);
        tvBankerPairNum = mRootView.findViewById(R.id.tv_banker_pair_num);
        tvPlayerPairNum = mRootView.findViewById(R.id.tv_player_pair_num);
        recyclerView = mRootView.findViewById(R.id.rv_road);
        tvNextBankerEye = mRootView.findViewById(R.id.tv_eye_next_banker);
        tvNextPlayerEye = mRootView.findViewById(R.id.tv_eye_next_player);
        tvNextBankerSmall = mRootView.findViewById(R.id.tv_small_next_banker);
        tvNextPlayerSmall = mRootView.findViewById(R.id.tv_small_next_player);
        lvNextBankerYouYue = mRootView.findViewById(R.id.lv_youyue_next_banker);
        lvNextPlayerYouYue = mRootView.findViewById(R.id.lv_youyue_next_player);

        if(adapter == null){
            adapter = new BaseQuickAdapter<RoadBean, BaseViewHolder>(R.layout.item_dalu,roadBeanList) {

                @Override
                protected void convert(BaseViewHolder helper, RoadBean item) {
                    // The tie line shows for any tie on this cell, but the number appears only
                    // from two ties up: tieNum 1 draws the line with no text, while tieNum 3 draws
                    // the line and "3".
                    TextView text = helper.getView(R.id.tv_tie_num);
                    LineView line = helper.getView(R.id.tv_tie);

                    if(item.tieNum > 0) {
                        line.setVisibility(VISIBLE);
                        if (item.tieNum > 1) {
                            text.setText(String.valueOf(item.tieNum));
                        }else{
                            text.setText("");
                        }
                    }else{
                        line.setVisibility(GONE);
                        text.setText("");
                    }
                    // Colour comes from the side flags; a placeholder (nullResult) overrides it
                    // with the empty circle and blanks any tie count.
                    if(item.banker)
                        text.setBackground(getResources().getDrawable(R.drawable.bg_circle_hollow_red));
                    if(item.player)
                        text.setBackground(getResources().getDrawable(R.drawable.bg_circle_hollow_blue));
                    if(item.nullResult) {
                        text.setBackground(getResources().getDrawable(R.drawable.bg_circle_hollow_null));
                        text.setText("");
                    }
                }
            };

            // Six spans laid out horizontally fill a column top to bottom before the next one. All
            // index arithmetic in addBetResult relies on this layout.
            GridLayoutManager manager = new GridLayoutManager(context,6, RecyclerView.HORIZONTAL,false);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        }

        if(zhuPanAdapter == null){
            zhuPanAdapter = new BaseQuickAdapter<BetResult, BaseViewHolder>(R.layout.item_zhupan,betResultList) {
                @Override
                protected void convert(BaseViewHolder helper, BetResult item) {
                    TextView text = helper.getView(R.id.tv_zhupan);
                    TextView bankerPair = helper.getView(R.id.tv_banker_pair);
                    TextView playerPair = helper.getView(R.id.tv_player_pair);

                    // When several flags are set, banker takes precedence over player, and player
                    // over tie.
                    if(item.bankerWin)
                        text.setBackground(getResources().getDrawable(R.drawable.bg_circle_solid_red));
                    else if(item.playerWin)
                        text.setBackground(getResources().getDrawable(R.drawable.bg_circle_solid_blue));
                    else if(item.tie)
                        text.setBackground(getResources().getDrawable(R.drawable.bg_circle_solid_green));

                    // luckySix shows a fixed glyph string and then replaces the winner colour with
                    // the null circle. Pair markers use INVISIBLE rather than GONE, so the cell
                    // layout does not shift.
                    text.setText(item.luckySix ? "\uD83D\uDE0A":"");
                    bankerPair.setVisibility(item.bankerPair ? VISIBLE:INVISIBLE);
                    playerPair.setVisibility(item.playerPair ? VISIBLE:INVISIBLE);
                    if(item.luckySix)
                        text.setBackground(getResources().getDrawable(R.drawable.bg_circle_solid_null));
                }
            };

            GridLayoutManager manager = new GridLayoutManager(context,6, RecyclerView.HORIZONTAL,false);
            rvZhuPan.setLayoutManager(manager);
            rvZhuPan.setAdapter(zhuPanAdapter);
        }

    }

    /**
     * Resets every counter, cursor and list, empties the three derived road views and the preview
     * circles, then redraws. This is the only way to clear the problem flag.
     */
    public void clear(){
        lastRoadBean = null;
        lastWin = -1;
        lastLine = 0;
        lastIndex = 0;
        // Set true here while a new view starts with false; either way, the first added result
        // rewrites it.
        isFirstChange = true;
        column = 1;
        problem = false;
        bankerEyeNext = 0;
        bankerSmallNext = 0;
        bankerYouYueNext = 0;

        bankerWinNum=0;
        playerWinNum=0;
        tieWinNum=0;
        bankerPairNum=0;
        playerPairNum=0;
        gameNum=0;

        // Lists are emptied before the notify calls below, so the adapters redraw empty grids.
        roadBeanList.clear();
        betResultList.clear();
        roadLineMap.clear();

        eyeRoadView.clear();
        smallRoadView.clear();
        youYueRoadView.clear();

        tvNextBankerEye.setBackground(getResources().getDrawable(R.drawable.bg_circle_hollow_null));
        tvNextPlayerEye.setBackground(getResources().getDrawable(R.drawable.bg_circle_hollow_null));
        tvNextBankerSmall.setBackground(getResources().getDrawable(R.drawable.bg_circle_hollow_null));
        tvNextPlayerSmall.setBackground(getResources().getDrawable(R.drawable.bg_circle_hollow_null));
        lvNextBankerYouYue.setVisibility(INVISIBLE);
        lvNextPlayerYouYue.setVisibility(INVISIBLE);

        tvBankerWinNum.setText("0");
        tvPlayWinNum.setText("0");
        tvTieWinNum.setText("0");
        tvBankerPairNum.setText("0");
        tvPlayerPairNum.setText("0");
        tvGamesNum.setText("0");

        adapter.notifyDataSetChanged();
        zhuPanAdapter.notifyDataSetChanged();

    }

    /**
     * Records one result. The counters and bead plate update first. The streak grid and derived
     * roads then update in one of four ways: start the road, add to the last cell's tie count,
     * extend the current streak, or start a new streak column. Only non-tie results refresh the
     * preview circles.
     */
    public void addBetResult(BetResult betResult) {
        if(problem) return;
        betResultList.add(betResult);

        // Counting happens outside the try, so a result whose placement fails is still counted and
        // kept in the bead plate.
        gameNum++;
        if(betResult.bankerWin){
            bankerWinNum++;
        }
        if(betResult.playerWin){
            playerWinNum++;
        }
        if(betResult.bankerPair){
            bankerPairNum++;
        }
        if(betResult.playerPair){
            playerPairNum++;
        }
        if(betResult.tie){
            tieWinNum++;
        }
        tvBankerWinNum.setText(String.valueOf(bankerWinNum));
        tvPlayWinNum.setText(String.valueOf(playerWinNum));
        tvTieWinNum.setText(String.valueOf(tieWinNum));
        tvBankerPairNum.setText(String.valueOf(bankerPairNum));
        tvPlayerPairNum.setText(String.valueOf(playerPairNum));
        tvGamesNum.setText(String.valueOf(gameNum));

        // First result goes into cell 0. A leading tie creates a cell with neither side set, which
        // later takes its colour from the first win.
        if(lastRoadBean == null){
            RoadBean roadBean = new RoadBean(betResult.bankerWin,betResult.playerWin);
            if(betResult.tie){
                roadBean.tieNum = 1;
                lastLine = 0;
                isFirstChange = true;
            }else {
                lastLine = 1;
                lastWin = (roadBean.banker ? 1 : 2);
                isFirstChange = false;
            }
            lastRoadBean = roadBean;
            roadBeanList.add(roadBean);
            // Pads to a whole column of six: size 1 gives 1 % 6 = 1, so five placeholders are
            // added and indexes 0-5 form the first column.
            lastIndex = roadBeanList.size()-1;
            int extra = roadBeanList.size() % 6;
            if(extra != 0){
                for (int i=0;i < 6-extra;i++){
                    roadBeanList.add(new RoadBean(true));
                }
            }
        }else {

            // Any exception below, such as an index out of range or a missing roadLineMap key,
            // lands in the catch.
            try {

                // A tie adds to the tie count of the last placed cell and moves no cursor. The
                // same object is stored back at the same index, and the previews stay unchanged.
                if(betResult.tie){
                    RoadBean roadBean = roadBeanList.get(lastIndex);
                    lastRoadBean = roadBean;
                    roadBean.tieNum ++;
                    roadBeanList.remove(lastIndex);
                    roadBeanList.add(lastIndex,lastRoadBean);
                }else{

                RoadBean roadBean = new RoadBean(betResult.bankerWin,betResult.playerWin);
                // Same winner as the current streak. Derived-road points are computed against
                // lastLine before it grows, then the cell is placed below or to the right.
                if((betResult.bankerWin && lastWin == 1)|| (betResult.playerWin && lastWin == 2)){
                    if(column >= 2){
                        int lineSizePre = roadLineMap.get(column-1);

                        // The second cell of column 2 gives the eye road its first point: banker
                        // if column 1 had at least two cells, player otherwise.
                        if(column == 2 && lastLine == 1){
                            //算出底下一排大眼仔的点
                            BetResult result = new BetResult();
                            if(lineSizePre >= 2){
                                result.bankerWin = true;
                            }else{
                                result.playerWin = true;
                            }

                            eyeRoadView.addBetResult(result);

                            // The preview keeps lastWin when column 1 had one cell or more than
                            // two cells, and flips it when column 1 had exactly two.
                            if(lineSizePre > 2){
                                bankerEyeNext = lastWin;
                            }else if(lineSizePre == 1){
                                bankerEyeNext = lastWin;
                            }else{
                                if(lastWin == 1)
                                    bankerEyeNext = 2;
                                else
                                    bankerEyeNext = 1;
                            }

                        }else{
                            //算出底下一排大眼仔的点
                            BetResult result = new BetResult();
                            // The two tests together mean lineSizePre == lastLine, giving player.
                            // Example: a previous column of 3 and a current streak of 3 before
                            // this result gives player and keeps lastWin as the preview.
                            if(lineSizePre < lastLine + 1 && (lastLine - lineSizePre) < 1){
                                result.playerWin = true;

                                bankerEyeNext = lastWin;

                            }else{
                                result.bankerWin = true;

                                // Otherwise banker. The preview flips lastWin only when the
                                // compared column is exactly one longer than the streak is now,
                                // e.g. compared length 4 with lastLine 3.
                                if(lineSizePre == lastLine + 1){
                                    if(lastWin == 1)
                                        bankerEyeNext = 2;
                                    else
                                        bankerEyeNext = 1;
                                }else{
                                    bankerEyeNext = lastWin;
                                }

                            }

                            eyeRoadView.addBetResult(result);

                        }

                    }
                    // The small road repeats the eye-road rules against the column two back,
                    // starting from column 3.
                    if(column >= 3){
                        int lineSizePre = roadLineMap.get(column-2);

                        if(column == 3 && lastLine == 1){
                            //算出底下一排小路的点
                            BetResult result = new BetResult();
                            if(lineSizePre >= 2){
                                result.bankerWin = true;
                            }else{
                                result.playerWin = true;
                            }

                            smallRoadView.addBetResult(result);

                            if(lineSizePre > 2){
                                bankerSmallNext = lastWin;
                            }else if(lineSizePre == 1){
                                bankerSmallNext = lastWin;
                            }else{
                                if(lastWin == 1)
                                    bankerSmallNext = 2;
                                else
                                    bankerSmallNext = 1;
                            }

                        }else{
                            //算出底下一排小路的点
                            BetResult result = new BetResult();
                            if(lineSizePre < lastLine + 1 && (lastLine - lineSizePre) < 1){
                                result.playerWin = true;

                                bankerSmallNext = lastWin;

                            }else{
                                result.bankerWin = true;

                                if(lineSizePre == lastLine + 1){
                                    if(lastWin == 1)
                                        bankerSmallNext = 2;
                                    else
                                        bankerSmallNext = 1;
                                }else{
                                    bankerSmallNext = lastWin;
                                }

                            }

                            smallRoadView.addBetResult(result);

                        }

                    }
                    // The third derived road uses the column three back and starts from column 4.
                    if(column >= 4){
                        int lineSizePre = roadLineMap.get(column-3);

                        if(column == 4 && lastLine == 1){
                            //算出底下一排曱甴路的点
                            BetResult result = new BetResult();
                            if(lineSizePre >= 2){
                                result.bankerWin = true;
                            }else{
                                result.playerWin = true;
                            }

                            youYueRoadView.addBetResult(result);

                            if(lineSizePre > 2){
                                bankerYouYueNext = lastWin;
                            }else if(lineSizePre == 1){
                                bankerYouYueNext = lastWin;
                            }else{
                                if(lastWin == 1)
                                    bankerYouYueNext = 2;
                                else
                                    bankerYouYueNext = 1;
                            }

                        }else{
                            //算出底下一排曱甴路的点
                            BetResult result = new BetResult();
                            if(lineSizePre < lastLine + 1 && (lastLine - lineSizePre) < 1){
                                result.playerWin = true;

                                bankerYouYueNext = lastWin;

                            }else{
                                result.bankerWin = true;

                                if(lineSizePre == lastLine + 1){
                                    if(lastWin == 1)
                                        bankerYouYueNext = 2;
                                    else
                                        bankerYouYueNext = 1;
                                }else{
                                    bankerYouYueNext = lastWin;
                                }

                            }

                            youYueRoadView.addBetResult(result);

                        }

                    }
                    // Places the streak's next cell in the column-major list.
                    int size = roadBeanList.size();
                    // The last cell is the final list slot, so the step is one grid column right
                    // on the same row. lastIndex is advanced inside the condition, and because
                    // size equals the old lastIndex + 1, six placeholders are always appended.
                    // Example: lastIndex 11, size 12 becomes lastIndex 17 in a list of 18.
                    if(lastIndex+1 == size){
                        if(size < (lastIndex=lastIndex+6)){
                            for (int i=0;i<6;i++){
                                roadBeanList.add(new RoadBean(true));
                            }
                        }
                        roadBeanList.remove(lastIndex);
                        roadBeanList.add(lastIndex,roadBean);
                        riverNum++;
                    }else {
                        // Moves straight down only while the next cell is a placeholder and the
                        // streak has never turned. Once riverNum is above zero, every later cell
                        // continues sideways.
                        RoadBean item = roadBeanList.get(lastIndex+1);
                        if(item.nullResult && riverNum == 0){//下一个为空
                            lastIndex = (lastIndex+1);
                            roadBeanList.remove(lastIndex);
                            roadBeanList.add(lastIndex,roadBean);
                        }else{
                            // Sideways step of six; a column of placeholders is appended when the
                            // target index reaches the end of the list.
                            if(size <=(lastIndex=lastIndex+6)){
                                for (int i=0;i<6;i++){
                                    roadBeanList.add(new RoadBean(true));
                                }
                            }
                            roadBeanList.remove(lastIndex);
                            roadBeanList.add(lastIndex,roadBean);
                            riverNum++;
                        }
                    }
                    lastLine++;
                }else{
                    // Winner changed. After leading ties, the first win only clears the flag and
                    // stays in column 1.
                    if(isFirstChange){
                        isFirstChange = false;
                    }else {
                        // Opens a new column and records the finished column's length before any
                        // lookup below reads it.
                        column++;
                        roadLineMap.put(column - 1, lastLine);

                        // Entering column 2 sets only the eye preview: it flips lastWin if column
                        // 1 held more than one cell and keeps it otherwise.
                        if (column == 2) {
                            if (lastLine > 1) {
                                if (lastWin == 1)
                                    bankerEyeNext = 2;
                                else
                                    bankerEyeNext = 1;
                            } else {
                                bankerEyeNext = lastWin;
                            }

                        }

                        // From column 3 on, each new column adds an eye-road point: banker when
                        // the two columns just finished have equal lengths, player otherwise. For
                        // example, lengths 2 and 2 give banker, while 3 and 1 give player.
                        if (column >= 3) {
                            int lineSizePre = roadLineMap.get(column - 1);
                            int lineSizePreP = roadLineMap.get(column - 2);

                            //算出底下一排大眼仔的点
                            BetResult result = new BetResult();
                            if (lineSizePre == lineSizePreP) {
                                result.bankerWin = true;
                            } else {
                                result.playerWin = true;
                            }

                            eyeRoadView.addBetResult(result);

                            // The eye preview flips when the finished column had two or more
                            // cells.
                            if (lastLine >= 2) {
                                if (lastWin == 1)
                                    bankerEyeNext = 2;
                                else
                                    bankerEyeNext = 1;
                            } else {
                                bankerEyeNext = lastWin;
                            }

                        }
                        // Entering column 3 sets only the small-road preview, based on the length
                        // of column 1.
                        if (column == 3) {
                            int lineSizePreP = roadLineMap.get(column - 2);
                            if (lineSizePreP > 1) {
                                if (lastWin == 1)
                                    bankerSmallNext = 2;
                                else
                                    bankerSmallNext = 1;
                            } else {
                                bankerSmallNext = lastWin;
                            }

                        }
                        // From column 4 on, the small-road point compares the finished column with
                        // the one two before it; the preview uses the length of column - 2.
                        if (column >= 4) {
                            int lineSizePre = roadLineMap.get(column - 1);
                            int lineSizePreP = roadLineMap.get(column - 3);

                            //算出底下一排小路的点
                            BetResult result = new BetResult();
                            if (lineSizePre == lineSizePreP) {
                                result.bankerWin = true;
                            } else {
                                result.playerWin = true;
                            }

                            smallRoadView.addBetResult(result);

                            int lineSizePreS = roadLineMap.get(column - 2);
                            if (lineSizePreS >= 2) {
                                if (lastWin == 1)
                                    bankerSmallNext = 2;
                                else
                                    bankerSmallNext = 1;
                            } else {
                                bankerSmallNext = lastWin;
                            }

                        }
                        // Entering column 4 sets only the third preview, based on the length of
                        // column 1.
                        if (column == 4) {
                            int lineSizePreS = roadLineMap.get(column - 3);
                            if (lineSizePreS > 1) {
                                if (lastWin == 1)
                                    bankerYouYueNext = 2;
                                else
                                    bankerYouYueNext = 1;
                            } else {
                                bankerYouYueNext = lastWin;
                            }

                        }
                        // From column 5 on, the third road compares the finished column with the
                        // one three before it; the preview uses the length of column - 3.
                        if (column >= 5) {
                            int lineSizePre = roadLineMap.get(column - 1);
                            int lineSizePreY = roadLineMap.get(column - 4);

                            //算出底下一排曱甴路的点
                            BetResult result = new BetResult();
                            if (lineSizePre == lineSizePreY) {
                                result.bankerWin = true;
                            } else {
                                result.playerWin = true;
                            }

                            youYueRoadView.addBetResult(result);
                            int lineSizePreS = roadLineMap.get(column - 3);
                            if (lineSizePreS >= 2) {
                                if (lastWin == 1)
                                    bankerYouYueNext = 2;
                                else
                                    bankerYouYueNext = 1;
                            } else {
                                bankerYouYueNext = lastWin;
                            }

                        }
                    }

                    // Places the new streak's first cell; riverNum == 0 means the finished streak
                    // never turned sideways.
                    if(riverNum == 0){
                        // lastLine 0 means only ties so far. Cell 0 takes the side flags and keeps
                        // its tie count, and lastIndex stays 0.
                        if(lastLine == 0){
                            RoadBean temp = roadBeanList.get(0);
                            temp.banker = roadBean.banker;
                            temp.player = roadBean.player;
                            roadBeanList.remove(0);
                            roadBeanList.add(0,temp);
                        }else if(lastIndex+(6-lastLine+1) < roadBeanList.size()){
                            lastIndex = lastIndex+(6-lastLine+1);
                            roadBeanList.remove(lastIndex);
                            roadBeanList.add(lastIndex,roadBean);
                        }else{
                            // The next top lies past the end, so the cell is appended. The list
                            // length is a multiple of six, making the end a column top, and the
                            // rest of that column is padded.
                            roadBeanList.add(roadBean);
                            lastIndex = roadBeanList.size()-1;
                            int extra = roadBeanList.size() % 6;
                            if(extra != 0){
                                for (int i=0;i < 6-extra;i++){
                                    roadBeanList.add(new RoadBean(true));
                                }
                            }
                        }

                    }else{
                        // The tail ran along the top row, so the new streak starts one grid column
                        // right of the tail end. When that index equals the list end, the cell is
                        // appended with five placeholders.
                        if(lastIndex%6 == 0){
                            if(lastIndex + 6 == roadBeanList.size()){
                                lastIndex = lastIndex+6;
                                roadBeanList.add(roadBean);
                                for (int i=0;i<5;i++) {
                                    roadBeanList.add(new RoadBean(true));
                                }
                            }else {
                                lastIndex = lastIndex + 6;
                                roadBeanList.remove(lastIndex);
                                roadBeanList.add(lastIndex, roadBean);
                            }
                        }else{
                            // The tail turned lower down. With d = lastLine - riverNum vertical
                            // cells and the tail end at top + d - 1 + 6 * riverNum, this returns
                            // top + 6. Example: cells 0-5 then 11 and 17 (lastLine 8, riverNum 2)
                            // give 17 - 6 - 5 = 6.
                            lastIndex = lastIndex-((riverNum-1)*6)-((lastLine-riverNum)-1);
                            roadBeanList.remove(lastIndex);
                            roadBeanList.add(lastIndex,roadBean);
                        }

                    }

                    // The new streak now holds one cell, has not turned, and belongs to the new
                    // winner.
                    lastWin = roadBean.banker ? 1 : 2;
                    riverNum = 0;
                    lastLine = 1;
                }

                lastRoadBean = roadBean;

                // Redraws the previews from the codes set above: hollow circles for the eye road,
                // solid circles for the small road, and tinted line views for the third road.
                if(bankerEyeNext != 0) {
                    tvNextBankerEye.setBackground(getResources().getDrawable(bankerEyeNext == 1 ? R.drawable.bg_circle_hollow_red : R.drawable.bg_circle_hollow_blue));
                    tvNextPlayerEye.setBackground(getResources().getDrawable(bankerEyeNext == 2 ? R.drawable.bg_circle_hollow_red : R.drawable.bg_circle_hollow_blue));
                }else{
                    tvNextBankerEye.setBackground(getResources().getDrawable(R.drawable.bg_circle_hollow_null));
                    tvNextPlayerEye.setBackground(getResources().getDrawable(R.drawable.bg_circle_hollow_null));
                }

                if(bankerSmallNext != 0) {
                    tvNextBankerSmall.setBackground(getResources().getDrawable(bankerSmallNext == 1 ? R.drawable.bg_circle_solid_red : R.drawable.bg_circle_solid_blue));
                    tvNextPlayerSmall.setBackground(getResources().getDrawable(bankerSmallNext == 2 ? R.drawable.bg_circle_solid_red : R.drawable.bg_circle_solid_blue));
                }else{
                    tvNextBankerSmall.setBackground(getResources().getDrawable(R.drawable.bg_circle_hollow_null));
                    tvNextPlayerSmall.setBackground(getResources().getDrawable(R.drawable.bg_circle_hollow_null));
                }

                if(bankerYouYueNext != 0) {
                    lvNextBankerYouYue.setVisibility(VISIBLE);
                    lvNextPlayerYouYue.setVisibility(VISIBLE);
                    lvNextBankerYouYue.setTextColor(bankerYouYueNext == 1 ? Color.RED : Color.BLUE);
                    lvNextPlayerYouYue.setTextColor(bankerYouYueNext == 2 ? Color.RED : Color.BLUE);
                }else{
                    lvNextBankerYouYue.setVisibility(INVISIBLE);
                    lvNextPlayerYouYue.setVisibility(INVISIBLE);
                }
                }
            }catch (Exception e){
                // Latches the failure so later results do not build on half-updated cursors; only
                // clear() lets results in again.
                problem = true;
                e.printStackTrace();
                Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
            }

        }

        // Runs on every accepted call, including the first result, ties and failures.
        adapter.notifyDataSetChanged();
        zhuPanAdapter.notifyDataSetChanged();

        // Both lists scroll to their newest item only once the streak grid holds more than 170
        // cells.
        if(roadBeanList.size() > 170){
            recyclerView.smoothScrollToPosition(roadBeanList.size()-1);
            rvZhuPan.smoothScrollToPosition(betResultList.size()-1);
        }

    }


}
