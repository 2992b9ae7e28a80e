package com.elrorix.android.net;

import android.util.Xml;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One caption of a timed text (TTML) file: its text, shown from begin to end (ms of playback), in
 * one of the caption regions, placed at origin (percent of the screen width and height).
 */
public class TimedTextElement {
    /** Regions past this many share the last one. */
    private static final int MAX_REGIONS = 4;

    public int begin;
    public int end;
    public int region;
    public int originX;
    public int originY;
    public String text;

    /**
     * The captions of a TTML document in document order. Regions are numbered in the order the
     * document defines them; a caption without a known region uses region 0 at the origin 0 0.
     */
    public static List<TimedTextElement> parse(Reader ttml) throws XmlPullParserException, IOException {
        final List<String> regionIds = new ArrayList<String>();
        final List<int[]> regionOrigins = new ArrayList<int[]>();
        final List<TimedTextElement> elements = new ArrayList<TimedTextElement>();
        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(ttml);
        TimedTextElement current = null;
        StringBuilder text = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if ("region".equals(parser.getName())) {
                    regionIds.add(attribute(parser, "id"));
                    regionOrigins.add(parseOrigin(attribute(parser, "origin")));
                } else if ("p".equals(parser.getName())) {
                    current = new TimedTextElement();
                    current.begin = parseTime(attribute(parser, "begin"));
                    current.end = parseTime(attribute(parser, "end"));
                    final int index = regionIds.indexOf(attribute(parser, "region"));
                    if (index >= 0) {
                        current.region = Math.min(index, MAX_REGIONS - 1);
                        current.originX = regionOrigins.get(index)[0];
                        current.originY = regionOrigins.get(index)[1];
                    }
                    text = new StringBuilder();
                } else if ("br".equals(parser.getName()) && text != null) {
                    text.append('\n');
                }
            } else if (event == XmlPullParser.TEXT && text != null) {
                text.append(parser.getText().trim());
            } else if (event == XmlPullParser.END_TAG && "p".equals(parser.getName()) && current != null) {
                current.text = text.toString();
                elements.add(current);
                current = null;
                text = null;
            }
        }
        return elements;
    }

    /** The attribute of that local name, in whatever namespace (xml:id, tts:origin...). */
    private static String attribute(XmlPullParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            final String attr = parser.getAttributeName(i);
            if (name.equals(attr.substring(attr.indexOf(':') + 1))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    /** "10% 80%" gives {10, 80}; anything else 0 0. */
    private static int[] parseOrigin(String origin) {
        final int[] xy = new int[2];
        if (origin != null) {
            final String[] parts = origin.trim().split("\\s+");
            for (int i = 0; i < 2 && i < parts.length; i++) {
                if (parts[i].endsWith("%")) {
                    xy[i] = (int) Double.parseDouble(parts[i].substring(0, parts[i].length() - 1));
                }
            }
        }
        return xy;
    }

    /**
     * Clock time "h:mm:ss.fff" (a frames part ":ff" is dropped) or an offset "12.5s" / "1500ms",
     * in ms; 0 when missing.
     */
    private static int parseTime(String time) {
        if (time == null) {
            return 0;
        } else if (time.endsWith("ms")) {
            return (int) Double.parseDouble(time.substring(0, time.length() - 2));
        } else if (time.endsWith("s")) {
            return (int) (Double.parseDouble(time.substring(0, time.length() - 1)) * 1000);
        }
        final String[] parts = time.split(":");
        double seconds = 0;
        for (int i = 0; i < 3 && i < parts.length; i++) {
            seconds = seconds * 60 + Double.parseDouble(parts[i]);
        }
        return (int) (seconds * 1000);
    }
}
