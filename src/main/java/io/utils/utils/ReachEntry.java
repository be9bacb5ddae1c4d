package io.utils.utils;

import java.util.ArrayList;
import java.util.List;

public class ReachEntry {
    public Long LastTime;
    public List<Double> Reachs;
    public ReachEntry(Long LastTime,List<Double> Reachs) {
        this.Reachs = new ArrayList<>();
        this.LastTime = LastTime;
        // Keeps the caller's list object, not a copy, so later changes on either side are shared.
        this.Reachs = Reachs;
    }
    public Long getLastTime() {
        return LastTime;
    }
        
    public List<Double> getReachs() {
        return Reachs;
    }
    
}
