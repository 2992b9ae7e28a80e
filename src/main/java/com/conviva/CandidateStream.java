/*
 * Holds one candidate stream as an id, a bitrate and a resource string, set together by the
 * constructor and readable or replaceable one at a time through the accessors.
 */
package com.conviva;

public class CandidateStream {
	private String _id;
	private int _bitrate;
	private String _resource;


    public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public int get_bitrate() {
		return _bitrate;
	}

	public void set_bitrate(int _bitrate) {
		this._bitrate = _bitrate;
	}
	public String get_resource() {
		return _resource;
	}

	public void set_resource(String _resource) {
		this._resource = _resource;
	}
    public CandidateStream(String id, int bitrate, String resource)
    {
        this._id = id;
        this._bitrate = bitrate;
        this._resource = resource;
    }

    /**
    Clean up memory used.
   */
    public void Cleanup()
    {
        this._id = null;
        this._bitrate = 0;
        this._resource = null;
    }

}
