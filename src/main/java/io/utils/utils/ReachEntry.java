/*
 * Pairs a timestamp with a list of reach values; the getters return the stored references, so
 * changes made to the list are shared.
 */
package io.utils.utils;

import java.util.ArrayList;
import java.util.List;

public class ReachEntry {
    public Long LastTime;
    public List<Double> Reaches;
    public ReachEntry(Long LastTime,List<Double> Reaches) {
        this.Reaches = new ArrayList<>();
        this.LastTime = LastTime;
        this.Reaches = Reaches;
    }
    public Long getLastTime() {
        return LastTime;
    }
        
    public List<Double> getReaches() {
        return Reaches;
    }
    
}
