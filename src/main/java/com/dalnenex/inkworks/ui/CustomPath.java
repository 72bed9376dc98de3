/*
 * Builds a drawable Path from the "sample" children of an XML stroke node. Each point is scaled by
 * the service multiplier and shifted by the field's origin, while the scaled absolute coordinates
 * are kept in the parallel x and y lists. The custom move and line methods add points the other
 * way round: they draw in local coordinates and record origin plus offset, so the lists always
 * hold absolute positions. The min and max methods scan those lists to give the stroke's bounds.
 */
package com.dalnenex.inkworks.ui;

import android.graphics.Path;

import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.form.descriptor.field.DrawingFieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.NotesDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CustomPath extends Path {
    ArrayList<Float> x = new ArrayList<>();
    ArrayList<Float> y = new ArrayList<>();

    public CustomPath(){
        super();
    }
    /**
     * The new path shares the source's lists rather than holding its own, because the getters
     * return the live lists. Adding a point to either path therefore shows in both.
     */
    public CustomPath(CustomPath copy){
        x = copy.getSampleX();
        y = copy.getSampleY();
    }
    public CustomPath(Node stroke, StrokesView sv, DrawingFieldDescriptor df) {
        super();

        init(stroke, sv, df.getX(), df.getY());
    }

    public CustomPath(Node stroke, StrokesView sv, NotesDescriptor nd) {
        super();

        init(stroke, sv, nd.getX(), nd.getY());
    }
    private void init(Node stroke, StrokesView sv, float X, float Y){
        NodeList samples = stroke.getChildNodes();
        List<Node> sampleNodes = new ArrayList<Node>();

        // Only element children named "sample" count, so whitespace text nodes and other elements
        // are skipped.
        for (int i = 0; i < samples.getLength(); i++) {
            if ((samples.item(i).getNodeType() == Node.ELEMENT_NODE)
                    && (samples.item(i).getNodeName().equals("sample"))) {
                sampleNodes.add(samples.item(i));
            }
        }

        int no_samples = sampleNodes.size();
        // A stroke needs at least two samples; with zero or one, both the path and the lists stay
        // empty.
        if (no_samples > 1) {
            Node point = sampleNodes.get(0);
            NamedNodeMap attr = point.getAttributes();
            // For example, with multiplier 2, sample x "10" and field X 5, the point is recorded
            // as 20 and drawn at 15.
            float x = Float.parseFloat(attr.getNamedItem("x").getNodeValue()) * InkworksService.getInstance().getMultiplier();
            float y = Float.parseFloat(attr.getNamedItem("y").getNodeValue()) * InkworksService.getInstance().getMultiplier();
            this.x.add(x);
            this.y.add(y);
            this.moveTo(x - X, y - Y);


            for (int i = 1; i < no_samples; i++) {

                point = sampleNodes.get(i);
                attr = point.getAttributes();

                x = Float.parseFloat(attr.getNamedItem("x").getNodeValue())* InkworksService.getInstance().getMultiplier();
                y = Float.parseFloat(attr.getNamedItem("y").getNodeValue())* InkworksService.getInstance().getMultiplier();
                this.x.add(x);
                this.y.add(y);
                this.lineTo(x - X, y - Y);

            }
        }
    }
    /**
     * The point is drawn at the local x,y, but X + x is recorded, which keeps the lists in the
     * same absolute space that init fills.
     */
    public void lineToCustom(float x,float y,float X,float Y){
        this.x.add(X + x);
        this.y.add(Y + y);

        super.lineTo(x,y);
    }
    public void moveToCustom(float x,float y,float X,float Y){
        this.x.add(X + x);
        this.y.add(Y + y);
        super.moveTo(x,y);
    }
    public float minX(){
        // Returns 0 for an empty path; otherwise it scans for the smallest recorded value. The
        // other three bounds methods follow the same pattern.
        float min = 0;
        if(x.size()>0) {
            min = x.get(0);
            for (float f : x) {
                if (f < min) {
                    min = f;
                }
            }
        }
        return min;
    }
    public float minY(){
        float min = 0;
        if(y.size()>0) {
             min = y.get(0);
            for (float f : y) {
                if (f < min) {
                    min = f;
                }
            }
        }
        return min;
    }
    public float maxX() {
        float max = 0;
        if(x.size() > 0) {
            max = x.get(0);
            for (float f : x) {
                if (f > max) {
                    max = f;
                }
            }
        }
        return max;
    }
    public float maxY() {
        float max = 0;
        if(y.size() > 0) {
            max = y.get(0);
            for (float f : y) {
                if (f > max) {
                    max = f;
                }
            }
        }
        return max;
    }
    public ArrayList<Float> getSampleX(){
        return x;
    }
    public  ArrayList<Float> getSampleY(){
        return y;
    }
}
