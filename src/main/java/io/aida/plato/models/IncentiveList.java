/*
 * A list of Incentive objects parsed from a JSON array, with summaries for display: a count of
 * entries above zero, a colour from their share and a formatted total. withIncentiveValues returns
 * a new list of copies whose values come from a worker's job incentives, and leaves this list
 * unchanged. The overridden contains, indexOf, lastIndexOf and remove accept any Object but reach
 * ArrayList only for Incentive arguments, through the base helpers.
 */
package io.aida.plato.models;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.core.graphics.ColorUtils;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class IncentiveList extends ArrayList<Incentive> {

    public IncentiveList() {
    }

    /**
     * Sums getIncentive over amount-based entries only and skips the rest; an empty list gives
     * 0.0.
     */
    private final double totalValue() {
        List<Incentive> amountBased = new ArrayList<>();
        for (Incentive incentive : this) {
            if (incentive.isAmountBased()) {
                amountBased.add(incentive);
            }
        }
        double total = 0.0d;
        for (Incentive incentive : amountBased) {
            total += incentive.getIncentive();
        }
        return total;
    }

    public final int getColor() {
        float ratio;
        if (size() > 0) {
            List<Incentive> positive = new ArrayList<>();
            for (Incentive incentive : this) {
                if (incentive.getIncentive() > 0) {
                    positive.add(incentive);
                }
            }
            // Example: 3 of 4 entries above zero gives 0.75, so the hue is 75. An empty list skips
            // the division and uses 0.
            ratio = ((float) positive.size()) / ((float) size());
        } else {
            ratio = 0.0f;
        }
        // The share of incentives above zero picks a hue between red (0) and green (100).
        return ColorUtils.HSLToColor(new float[]{(float) (Math.min(1.0d, (double) ratio) * 100.0d), 1.0f, 0.5f});
    }

    public final String getCountText() {
        List<Incentive> positive = new ArrayList<>();
        for (Incentive incentive : this) {
            if (incentive.getIncentive() > 0) {
                positive.add(incentive);
            }
        }
        // Example: 2 entries above zero out of 5 gives "2 / 5".
        return positive.size() + " / " + size();
    }

    public final String getDisplayTotal() {
        // A single percentage incentive is shown as its own value followed by " %". Any other list
        // shows the amount-based total, grouped and with at most two decimals; for example,
        // 12345.678 becomes "12,345.68 ₹".
        if (size() == 1 && get(0).isPercentage()) {
            return String.valueOf(get(0).getIncentive()) + " %";
        }
        return new DecimalFormat("#,###.##").format(totalValue()) + " \u20b9";
    }

    public boolean containsIncentive(Incentive incentive) {
        return super.contains(incentive);
    }

    public int baseSize() {
        return super.size();
    }

    public int baseIndexOf(Incentive incentive) {
        return super.indexOf(incentive);
    }

    public int baseLastIndexOf(Incentive incentive) {
        return super.lastIndexOf(incentive);
    }

    public boolean baseRemove(Incentive incentive) {
        return super.remove(incentive);
    }

    public final IncentiveList withIncentiveValues(JobIncentiveList workerJobIncentives) {
        Intrinsics.checkNotNullParameter(workerJobIncentives, "workerJobIncentives");
        IncentiveList incentiveList = new IncentiveList();
        for (Incentive incentive : this) {
            // Each entry is rebuilt from its own JSON text, so setIncentive below changes the copy
            // and not the entry in this list.
            Incentive copy = new Incentive(JsonParser.INSTANCE.parseObject(incentive.toString()));
            Iterator<JobIncentive> it = workerJobIncentives.iterator();
            JobIncentive match = null;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                JobIncentive jobIncentive = it.next();
                // The first job incentive whose field id equals this incentive's id wins; areEqual
                // also treats two null ids as equal.
                if (Intrinsics.areEqual(jobIncentive.getJobIncentiveFieldId(), incentive.getId())) {
                    match = jobIncentive;
                    break;
                }
            }
            // No match sets the value to 0, and each copy is added either way, so the result has
            // one entry per entry of this list, in the same order.
            copy.setIncentive(match != null ? match.getValue() : 0);
            incentiveList.add(copy);
        }
        return incentiveList;
    }

    @Override
    public final boolean contains(Object obj) {
        // Non-Incentive arguments return false, -1 or false without touching the backing array.
        return (obj instanceof Incentive) && containsIncentive((Incentive) obj);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof Incentive) {
            return baseIndexOf((Incentive) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Incentive) {
            return baseLastIndexOf((Incentive) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof Incentive) {
            return baseRemove((Incentive) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return baseSize();
    }

    public IncentiveList(JSONArray item) {
        Intrinsics.checkNotNullParameter(item, "item");
        int length = item.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(item, i);
            // Every element of the array must be an object; a null from getObjectAt makes this
            // throw NullPointerException.
            Intrinsics.checkNotNull(object);
            add(new Incentive(object));
        }
    }
}
