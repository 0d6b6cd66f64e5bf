// Stand-in for the host's WeatherData: keeps the weather values set on the overworld (nothing
// reads them back into the game).
package net.minecraft.world.level.saveddata;

public class WeatherData {
    private int clearWeatherTime;
    private int rainTime;
    private boolean raining;
    private boolean thundering;

    public void setClearWeatherTime(int ticks) { clearWeatherTime = ticks; }
    public void setRainTime(int ticks) { rainTime = ticks; }
    public void setRaining(boolean raining) { this.raining = raining; }
    public void setThundering(boolean thundering) { this.thundering = thundering; }
}
