/*
 * Decides frame by frame whether a video frame is passed on, using static state shared by all
 * callers. After an initial skip, it drops any frame arriving within erase_time ms of the last
 * accepted one. On each drop it moves erase_time by 5 ms to keep the average rate between the
 * limits given to init.
 */
package com.valmezo.baseservice;

/**
 * 判断是否要舍掉某一个视频帧。
 * 与前一帧的间隔小于当前间隔 erase_time 时，就舍掉该视频帧，
 * 并根据实际帧率与上下限帧率自动调节该间隔。
 */
class VideoFPSController {

    //当前帧的截获时间，向前一帧的截获时间，
    private static long cur_mis = 0;
    private static long pre_mis = 0;

    private static long beg_time = 0;
    
    private static long erase_time = 50;
    private static int frameCount = 0;
    
    private static int up_fps = 0;   //通话时总是在上下限FPS几间徘徊。
    private static int down_fps = 0;
    
    /**
     * Counts down across all calls and is not reset by init, so only the first ten isPush calls in
     * the process are skipped.
     */
    private static int skip_preframes = 10;

    static void init(int upfps, int downfps) {
        up_fps = upfps;
        down_fps = downfps;
        beg_time = 0;
    }
    
    /**
     * 根据设定的FPS定时，来节流，控制输出的帧总数目
     */
    static boolean isPush() {
        // 跳过刚开始的几帧图像
        if(skip_preframes>0){
        	skip_preframes--;
            return false;
        }
        
        //不用做控制与调节
        if(up_fps == 0 || down_fps == 0){
            return true;
        }
        
        cur_mis = System.currentTimeMillis();
        // The first measured frame only starts the clock and leaves pre_mis alone, so the frame
        // after it passes too.
        if(beg_time == 0){
            beg_time = cur_mis;
            frameCount = 1;
            return true;
        }
        
        if( pre_mis != 0 && cur_mis <= pre_mis + erase_time){
            //动态调节间隔erase_time
            long curr_fps = frameCount * 1000/Math.max(cur_mis - beg_time, 1);
            
            // Example: 30 accepted frames over 1000 ms give 30 fps; with up_fps 25, erase_time
            // grows from 50 to 55.
            if(curr_fps > up_fps){
                erase_time += 5;
            }
            else if(curr_fps < down_fps){
                erase_time -= 5;
            }
            ManageLog.D("VideoFPS", "skip a frame.");
            return false;
        }
        else{
            frameCount++;
            pre_mis = cur_mis;
            return true;
        }
       
    }

}
