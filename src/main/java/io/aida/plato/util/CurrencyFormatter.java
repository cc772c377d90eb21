/*
 * Formats numbers with grouping and up to two decimals, scaling large amounts down to a Cr or L
 * suffix.
 */
package io.aida.plato.util;

import java.text.DecimalFormat;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CurrencyFormatter {
    public static final CurrencyFormatter.Companion Companion = new CurrencyFormatter.Companion((DefaultConstructorMarker) null);

    /** For Kotlin callers, which reach the nested class rather than this field as "Companion". */
    public static String format(Number num) {
        return Companion.format2(num.doubleValue());
    }

    public static final class Companion {
        /**
         * Values over 10,000,000 are divided by it and get " Cr", else values over 100,000 are
         * divided by that and get " L", else the number is formatted as is. So 25,000,000 gives
         * "2.5 Cr", exactly 10,000,000 gives "100 L" because 1 is not over 1, 150,000 gives "1.5
         * L", and negatives never get a suffix; separators follow the default locale.
         */
        public final String format2(double num) {
            double c = num / 10000000;
            String s;
            if (c > 1) {
                s = (new DecimalFormat("#,###.## Cr")).format(c);
                Intrinsics.checkNotNullExpressionValue(s, "DecimalFormat(\"#,###.## \u2026format(num / 1_00_00_000)");
                return s;
            } else {
                c = num / 100000;
                if (c > 1) {
                    s = (new DecimalFormat("#,###.## L")).format(c);
                    Intrinsics.checkNotNullExpressionValue(s, "DecimalFormat(\"#,###.## L\").format(num / 1_00_000)");
                    return s;
                } else {
                    s = (new DecimalFormat("#,###.##")).format(num);
                    Intrinsics.checkNotNullExpressionValue(s, "DecimalFormat(\"#,###.##\").format(num)");
                    return s;
                }
            }
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
