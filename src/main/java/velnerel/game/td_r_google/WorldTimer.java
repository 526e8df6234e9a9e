/*
 * Keeps a pausable game clock: getTime adds the scaled real milliseconds since its last call to
 * nFlowTime, and stop and start shift the reference so paused time is not counted.
 */
package velnerel.game.td_r_google;

public class WorldTimer {
  static long nFlowTime, timer;
  static long savedStopTime = 0;
  public static boolean bStart = false;
  static int  nSpeed = 1;
  static int  nSlow  = 0;
  
  public static void initialize(){
    nSlow = 0;
    timer = System.currentTimeMillis();
    savedStopTime = 0;
    nFlowTime     = 0;
  }
  
  public static void start(){
    bStart = true;
    if( savedStopTime > 0 ){
      long n = System.currentTimeMillis() - savedStopTime;
      timer += n;
      savedStopTime = 0;
    }
  }
  
  public static void stop(){
    if( bStart ){
      bStart = false;
      savedStopTime = System.currentTimeMillis();
    }
  }
  
  public static long getTime( ){
    if( bStart ){
      long nT = System.currentTimeMillis();
      // For example, 90 ms elapsed with nSpeed 2 and nSlow 3 adds 60; remainders are dropped on
      // each call.
      long nV = ( nT - timer ) * nSpeed;
      if( nSlow > 0 ){
        nV /= nSlow;
      }
      nFlowTime += nV;
      timer = nT;
      return nFlowTime;
    }
    return nFlowTime;
  }  

}
