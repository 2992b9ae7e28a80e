package com.conviva.utils;

// Internal class for performance profiling
public class Measurement
{
	public String name = null;
	/**
	 * Read from epochTimeMs(); popMeasurement subtracts it from the time of the pop.
	 */
	public double startTimeMs = 0f;
	
	public Measurement(String name, double startTimeMs) {
		this.name = name;
		this.startTimeMs = startTimeMs;
	}
}
