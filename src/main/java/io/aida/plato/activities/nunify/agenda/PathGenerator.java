/*
 * Builds a random, roughly vertical Path that starts at the bottom edge and steps upwards, joining
 * its points with cubic segments. createRandomCurve picks the points, and buildPath computes a
 * tangent for each point and draws from one point to the next using those tangents as control
 * offsets.
 */
package io.aida.plato.activities.nunify.agenda;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.Random;

public final class PathGenerator {
    /**
     * Uses 20 points, an x drift margin of 2 and a tension factor of 0.1.
     */
    public static Path createCurve(int screenWidth, int screenHeight) {
        return createRandomCurve(screenWidth, screenHeight, 20, 2, 0.1f);
    }

    public static Path createRandomCurve(int screenWidth, int screenHeight, int numberOfPoints, int pegMargins, float tensionDenominator){
        ArrayList<CurvePoint> points = new ArrayList<>();
        // For width 1000 these margins are 750 and 250. nextInt(750) % 501 + 250 then gives a
        // start x from 250 to 750. A width below 2 makes the left margin 0, and nextInt(0) throws
        // IllegalArgumentException.
        int startingPointLeftMargin = (int) (screenWidth * 3/4f);
        int startingPointRightMargin = (int) (screenWidth * 1/4f);
        Random rand = new Random();
        CurvePoint previousPoint = new CurvePoint(rand.nextInt(startingPointLeftMargin) % (startingPointLeftMargin - startingPointRightMargin + 1) + startingPointRightMargin, screenHeight);

        // The first pass adds the start point at y = screenHeight. Each later pass moves x by 0 to
        // pegMargins-1 in a random direction, and sets y = screenHeight / numberOfPoints * i. With
        // height 2000 and 20 points, y runs 1900, 1800, … 100, so the path stops short of 0.
        // pegMargins must be at least 1.
        for(int i = numberOfPoints ; i > 0 ; i--){
            if(i == numberOfPoints) {
                points.add(previousPoint);
            }else{
                CurvePoint currentPoint = new CurvePoint(0,0);
                if(rand.nextInt(100) % 2 == 0) {
                    currentPoint.x = previousPoint.x + (rand.nextInt(pegMargins));
                }else{
                    currentPoint.x = previousPoint.x - (rand.nextInt(pegMargins));
                }
                currentPoint.y = (int) (((float) screenHeight/numberOfPoints)*i);
                points.add(currentPoint);
                previousPoint = currentPoint;
            }

        }

        return buildPath(points, tensionDenominator);
    }

    /**
     * Writes the tangents into the passed points, changing them. An empty list gives an empty
     * path, and a single point throws IndexOutOfBoundsException because the first step reads
     * points.get(1).
     */
    public static Path buildPath(ArrayList<CurvePoint> points, float tensionDenominator){
        Path path = new Path();

        for(int i = 0 ; i < points.size() ; i++){
            CurvePoint current = points.get(i);
            if(i == 0){
                // Calculate first control points
                CurvePoint next = points.get(i+1);
                current.tangentX = (next.x - current.x) * tensionDenominator;
                current.tangentY = (next.y - current.y) * tensionDenominator;
            }else if (i == points.size() - 1) {
                // Calculate last control points
                CurvePoint previous = points.get(i-1);
                current.tangentX = (current.x - previous.x) * tensionDenominator;
                current.tangentY = (current.y - previous.y) * tensionDenominator;
            }else {
                // Calculate mid control points
                CurvePoint next = points.get(i+1);
                CurvePoint previous = points.get(i-1);
                current.tangentX = (next.x - previous.x) * tensionDenominator;
                current.tangentY = (next.y - previous.y) * tensionDenominator;
            }

            if(i == 0){
                path.moveTo(current.x, current.y);
            }else{
                CurvePoint previous = points.get(i-1);
                // The segment leaves the previous point along its tangent and reaches the current
                // point from the opposite side of its tangent. Central differences in the middle
                // keep the curve smooth through each point.
                path.cubicTo(previous.x + previous.tangentX, previous.y + previous.tangentY, current.x - current.tangentX, current.y - current.tangentY, current.x, current.y);
            }
        }

        return path;
    }

    /**
     * Mutable point. buildPath fills in tangentX and tangentY.
     */
    public static class CurvePoint {
        public float x = 0;
        public float y = 0;
        public float tangentX = 0;
        public float tangentY = 0;

        public CurvePoint(float x, float y){
            this.x = x;
            this.y = y;
        }
    }
}
