/*
 * Holds the previous round's deck, results and shoe-position maps so that this state can be
 * restored afterwards.
 */
package com.peldadex.lotus.model;

import java.util.List;
import java.util.Map;

/**
 * 用来存储前一局的各种状态信息
 */
public class GameTempData {
    public List<Card> someDeck;
    public List<BetResult> betResultList;
    //在结算完成前保存牌堆中用到的张数，如果下面为false，则要恢复到此标记位置
    public Map<Integer, Integer> bootRoundMap;
    //标识是否刚好把一整个牌靴荷官都已经摸完了
    public boolean cardOver;
    //保存前一局是第几个靴的第几局，有可能会因为最后一局把整个牌靴摸完而把最后一局的牌压到下一个靴中
    public Map<Integer, Integer> indexMap;
}
