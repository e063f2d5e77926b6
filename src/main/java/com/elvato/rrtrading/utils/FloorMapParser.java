package com.elvato.rrtrading.utils;

import android.util.Xml;

import com.elvato.rrtrading.models.mainmodels.LocationMapShape;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a floor's map document (the file at FloorModel.getMap()):
 * <pre>
 * &lt;floormap&gt;
 *     &lt;image link="http://host/floor-3.png"/&gt;
 *     &lt;shape location="12" type="10" coords="40,30 160,30 160,90 40,90"/&gt;
 *     ...
 * &lt;/floormap&gt;
 * </pre>
 * The image is the floor plan; each shape outlines one location on it, in pixels of the image.
 * type is 10 (rectangle), 20 (polygon) or 5 (circle: center, then a point on the edge); coords are
 * "x,y" points separated by spaces, kept as given in LocationMapShape. The root element's name is
 * not checked.
 */
public class FloorMapParser {

    private static final String IMAGE_TAG = "image";
    private static final String IMAGE_LINK_ATTRIBUTE = "link";
    private static final String SHAPE_TAG = "shape";
    private static final String LOCATION_ATTRIBUTE = "location";
    private static final String TYPE_ATTRIBUTE = "type";
    private static final String COORDINATES_ATTRIBUTE = "coords";

    private String imageLink;
    private final List<String[]> shapes = new ArrayList<>();

    public FloorMapParser(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (IMAGE_TAG.equals(parser.getName())) {
                imageLink = parser.getAttributeValue(null, IMAGE_LINK_ATTRIBUTE);
            } else if (SHAPE_TAG.equals(parser.getName())) {
                shapes.add(new String[]{
                        parser.getAttributeValue(null, LOCATION_ATTRIBUTE),
                        parser.getAttributeValue(null, TYPE_ATTRIBUTE),
                        parser.getAttributeValue(null, COORDINATES_ATTRIBUTE)});
            }
        }
    }

    /**
     * The floor plan image's URL; null when the map names none.
     */
    public String getImageLink() {
        return imageLink;
    }

    /**
     * One new shape a shape element, on the given floor. A non-numeric location or type throws
     * NumberFormatException.
     */
    public List<LocationMapShape> getShapes(int floorId) {
        List<LocationMapShape> result = new ArrayList<>(shapes.size());
        for (String[] shape : shapes) {
            LocationMapShape model = new LocationMapShape();
            model.setFloor(floorId);
            model.setLocationId(Integer.parseInt(shape[0].trim()));
            model.setType(Integer.parseInt(shape[1].trim()));
            model.setCoordinates(shape[2]);
            result.add(model);
        }
        return result;
    }
}
