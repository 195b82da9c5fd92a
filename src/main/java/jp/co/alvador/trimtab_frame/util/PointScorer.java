/*
 * Turns the point column of a chart cursor into one device score between 50 and 150.
 * calculateScore reads the non-null point values, extrapolates their sum to the cursor's full row
 * count, maps that total linearly onto the score range and clamps the result.
 */
package jp.co.alvador.trimtab_frame.util;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class PointScorer {
    static final float MIN_POINT = 50;

    static final float MAX_POINT = 150;

    static final float POINT_SCALE = 800;

    static final float POINT_OFFSET = 10000;

    static float clamp(float point) {
        float clampedPoint = point;
        if (clampedPoint < MIN_POINT) {
            clampedPoint = MIN_POINT;
        } else if (MAX_POINT < clampedPoint) {
            clampedPoint = MAX_POINT;
        }
        return clampedPoint;
    }

    static float toScore(int value) {
        return (value - POINT_OFFSET) / POINT_SCALE + MIN_POINT;
    }

    /**
     * 端末のスコアを算出する。
     * @param cursor 現在のランキングデータ
     * @return スコア
     */
    public static float calculateScore(Cursor cursor) {
        float result;
        // No data at all gives the lowest score, 50.
        if (cursor == null || cursor.getCount() == 0) {
            result = MIN_POINT;
        } else {
            List<Integer> points = readPoints(cursor);
            int numberOfCharts = points.size();
            if (numberOfCharts == 0) {
                throw new IllegalArgumentException("all charts have invalid point.");
            }
            int currentTotal = 0;
            for (Integer p : points) {
                currentTotal += p.intValue();
            }
            // 有効なポイントの合計をカーソルの全件数分に換算する
            currentTotal = scaleToCount(currentTotal, numberOfCharts, cursor.getCount());
            result = clamp(toScore(currentTotal));
        }
        return result;
    }

    static int scaleToCount(int currentTotal, int numberOfCharts, int countCharts) {
        // Requires at least one valid point and no more valid points than rows. The cast
        // afterwards truncates toward zero.
        if (numberOfCharts <= 0 || countCharts <= 0 || (numberOfCharts > countCharts)) {
            throw new IllegalArgumentException();
        }

        return (int)((double)currentTotal / (double)numberOfCharts * (double)countCharts);
    }

    static List<Integer> readPoints(Cursor cursor) {
        List<Integer> points = new ArrayList<>();
        // Walks every row from the first, leaving the cursor after the last row. Rows with a null
        // point are skipped.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex("point");
            if (!cursor.isNull(columnIndex)) {
                points.add(cursor.getInt(columnIndex));
            }
        }
        return points;
    }
}
