// Stand-in for Conviva LivePass 2.x's StreamInfo: the stream being played (bitrate, CDN, resource).
package com.conviva;

public class StreamInfo {

    private final int _bitrateKbps;
    private final String _cdnName;
    private final String _resource;

    /** A bitrate of -1 means unknown. */
    public StreamInfo(int bitrateKbps, String cdnName, String resource) {
        _bitrateKbps = bitrateKbps;
        _cdnName = cdnName;
        _resource = resource;
    }

    public int getBitrateKbps() {
        return _bitrateKbps;
    }

    public String getCdnName() {
        return _cdnName;
    }

    public String getResource() {
        return _resource;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StreamInfo)) {
            return false;
        }
        StreamInfo other = (StreamInfo) o;
        return _bitrateKbps == other._bitrateKbps && same(_cdnName, other._cdnName)
                && same(_resource, other._resource);
    }

    @Override
    public int hashCode() {
        return _bitrateKbps * 31 + (_cdnName == null ? 0 : _cdnName.hashCode()) * 17
                + (_resource == null ? 0 : _resource.hashCode());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return _bitrateKbps + "kbps " + _cdnName + " " + _resource;
    }
}
