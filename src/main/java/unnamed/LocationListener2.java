package unnamed;

public interface LocationListener2 {
    // Notify the observer that a new location
    // is being reported
    //
    public void onLocation(GpsLocation l);
}
