/*
 * Sorts delay samples into five lag levels and records each sample that is not smooth in a list
 * for its level, with separate lists for network and decode delays. A sample holds its level, its
 * wall-clock timestamp and the raw delay. Each list is created only when its first sample arrives,
 * so every count getter treats a null list as zero. Counts add up per level, then per source, then
 * in total.
 */
package com.hpplay.sdk.sink.business.monitor.bean;

import java.util.ArrayList;
import java.util.List;

public class LagBean {
    /**
     * Levels run from smooth (0) to worst (4), and getNetLevel returns exactly these values.
     */
    public static final int LAG_SMOOTH = 0;
    public static final int LAG_WEAK = 1;
    public static final int LAG_NORMAL = 2;
    public static final int LAG_BAD = 3;
    public static final int LAG_WORST = 4;

    /**
     * Each of the eight lists stays null until a sample of its level and source is recorded, and
     * the lists only ever grow.
     */
    public List<LagLevelBean> netWeakBeans;
    public List<LagLevelBean> netNormalBeans;
    public List<LagLevelBean> netBadBeans;
    public List<LagLevelBean> netWorstBeans;
    public List<LagLevelBean> decodeWeakBeans;
    public List<LagLevelBean> decodeNormalBeans;
    public List<LagLevelBean> decodeBadBeans;
    public List<LagLevelBean> decodeWorstBeans;

    /**
     * Classifies the delay, stamps a new sample with System.currentTimeMillis() and appends it to
     * the matching network list, then returns the level. A smooth sample is built but not kept.
     * For example, netDelay 250 gives LAG_NORMAL, so the sample goes into netNormalBeans and 2 is
     * returned.
     */
    public int netLag(int netDelay){
        int level=getNetLevel(netDelay);
        LagNetBean lagNetBean=new LagNetBean();
        lagNetBean.level=level;
        lagNetBean.timeStamp=System.currentTimeMillis();
        lagNetBean.netDelay=netDelay;
        switch (level){
            case LAG_WEAK:
                if(netWeakBeans==null){
                    netWeakBeans=new ArrayList<>();
                }
                netWeakBeans.add(lagNetBean);
                break;
            case LAG_NORMAL:
                if(netNormalBeans==null){
                    netNormalBeans=new ArrayList<>();
                }
                netNormalBeans.add(lagNetBean);
                break;
            case LAG_BAD:
                if(netBadBeans==null){
                    netBadBeans=new ArrayList<>();
                }
                netBadBeans.add(lagNetBean);
                break;
            case LAG_WORST:
                if(netWorstBeans==null){
                    netWorstBeans=new ArrayList<>();
                }
                netWorstBeans.add(lagNetBean);
                break;
            case LAG_SMOOTH:
                break;
        }
        return level;
    }

    public void isWeakLag(){
    }

    /**
     * Works like netLag for decode delays. Because getDecodeLevel returns LAG_NORMAL for every
     * input, each call appends to decodeNormalBeans and returns 2.
     */
    public int decodeLag(int decodeDelay){
        int level=getDecodeLevel(decodeDelay);
        LagDecodeBean lagDecodeBean=new LagDecodeBean();
            lagDecodeBean.level=level;
            lagDecodeBean.timeStamp=System.currentTimeMillis();
            lagDecodeBean.decodeDelay=decodeDelay;
            switch (level){
                case LAG_WEAK:
                    if(decodeWeakBeans==null){
                        decodeWeakBeans=new ArrayList<>();
                    }
                    decodeWeakBeans.add(lagDecodeBean);
                    break;
                case LAG_NORMAL:
                    if(decodeNormalBeans==null){
                        decodeNormalBeans=new ArrayList<>();
                    }
                    decodeNormalBeans.add(lagDecodeBean);
                    break;
                case LAG_BAD:
                    if(decodeBadBeans==null){
                        decodeBadBeans=new ArrayList<>();
                    }
                    decodeBadBeans.add(lagDecodeBean);
                    break;
                case LAG_WORST:
                    if(decodeWorstBeans==null){
                        decodeWorstBeans=new ArrayList<>();
                    }
                    decodeWorstBeans.add(lagDecodeBean);
                    break;
                case LAG_SMOOTH:
                    break;
            }
         return level;
    }

    /**
     * Sums the sizes of all eight lists. Smooth samples are never stored, so they are never
     * counted.
     */
    public int getLagCount(){
        return getNetLagCount()+getDecodeLagCount();
    }

    public int getNetLagCount(){
        return getWeakNetLagCount()+getNormalNetLagCount()+getBadNetLagCount()+getWorstNetLagCount();
    }

    /**
     * Each per-level getter is null-safe, so it returns 0 before the first sample of that level.
     */
    public int getWeakNetLagCount(){
        return netWeakBeans==null?0:netWeakBeans.size();
    }
    public int getNormalNetLagCount(){
        return netNormalBeans==null?0:netNormalBeans.size();
    }
    public int getBadNetLagCount(){
        return netBadBeans==null?0:netBadBeans.size();
    }
    public int getWorstNetLagCount(){
        return netWorstBeans==null?0:netWorstBeans.size();
    }

    public int getDecodeLagCount(){
        return getWeakDecodeLagCount()+getNormalDecodeLagCount()+getBadDecodeLagCount()+getWorstDecodeLagCount();
    }
    public int getWeakDecodeLagCount(){
        return decodeWeakBeans==null?0:decodeWeakBeans.size();
    }
    public int getNormalDecodeLagCount(){
        return decodeNormalBeans==null?0:decodeNormalBeans.size();
    }
    public int getBadDecodeLagCount(){
        return decodeBadBeans==null?0:decodeBadBeans.size();
    }
    public int getWorstDecodeLagCount(){
        return decodeWorstBeans==null?0:decodeWorstBeans.size();
    }


    /**
     * Each band includes its lower bound and excludes its upper bound. For example, 79 gives
     * smooth, 80 gives weak, 299 gives normal, 300 gives bad and 500 gives worst. A negative delay
     * counts as smooth.
     */
    public  static int getNetLevel(int netDelay) {
        /**
         * <80
         */
        if (netDelay < 80) {
            return LAG_SMOOTH;
        }

        /**
         * 80~200
         */
        else if (netDelay < 200) {
            return LAG_WEAK;
        }

        /**
         * 200~300
         */
        else if (netDelay < 300){
            return LAG_NORMAL;
        }
        /**
         * 300~500
         */
        else if (netDelay < 500){
            return LAG_BAD;
        }


        /**
         * >=500
         */
        else
            return LAG_WORST;
    }

    /**
     * Ignores decodeDelay and always returns LAG_NORMAL.
     */
    public static int getDecodeLevel(int decodeDelay) {
        return LAG_NORMAL;
    }


}
