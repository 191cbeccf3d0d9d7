/*
 * Records named laps of wall-clock time, plus the total since the last reset, and reports them as
 * text. startMeasurement closes any running lap before opening the next one. concludeMeasurements
 * closes the last lap, builds the report and resets, so one instance can time repeated runs.
 */
package fr.evtetra.android.tools.data;

import java.util.LinkedHashMap;

public class DVTimeMeasurer 
{
	/**
	 * Maps each label to its formatted duration, in start order. Reusing a label overwrites its
	 * duration but keeps its first position.
	 */
	private LinkedHashMap<String, String> laps = new LinkedHashMap<String, String>();

	private long lastResetTimestamp = System.currentTimeMillis();

	private String currentLap = null;
	private long currentLapStartTime;

	public void reset()
	{
		laps.clear();
		lastResetTimestamp = System.currentTimeMillis();
	}

	public void startMeasurement(String lapLabel)
	{
		if (currentLap != null) finishLap();

		currentLap = lapLabel;
		currentLapStartTime = System.currentTimeMillis();
	}

	public void finishLap()
	{
		long lapDuration = System.currentTimeMillis() - currentLapStartTime;
		laps.put(currentLap, bestFormatForDuration(lapDuration));

		currentLap = null;
		currentLapStartTime = -1;
	}

	public String bestFormatForDuration(long duration)
	{
		// 1234 ms gives "1.2 s". The decimal separator follows the default locale.
		return String.format("%.1f s", duration / 1000f);
	}

	public String concludeMeasurements()
	{
		if (currentLap != null) finishLap();

		long procedureDuration = System.currentTimeMillis() - lastResetTimestamp;

		String allMeas = "";
		
		for (String lapLabel : laps.keySet())
		{
			allMeas += lapLabel + " : " + laps.get(lapLabel)+"\n";
		}
		allMeas += "Temps total : " + bestFormatForDuration(procedureDuration); 
		
		reset();

		return allMeas;
	}
}
