/*
 * Declares the single setter through which callers record the alarms tour stage; TourStageStore
 * implements it.
 */
package app.tour;

public interface TourStageHolder {
    void setAlarmsTourManagerStageCache(TourStageStore.TourStage tourStage);
}
