/*
 * Holds form items and runs lookups, validation and JSON export over them. Most methods work on
 * flatten(), which places each item's direct sub-items right after it. The two validation methods
 * keep only items whose matchesDependency passes against the list given as argument, which
 * supplies the parent values. toJson writes top-level items only, while toNestedJson writes
 * flattened items and folds dotted keys into nested objects.
 */
package io.aida.plato.forms;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.functional.CollectionFilter;
import io.aida.plato.util.functional.Predicate;
import io.aida.plato.util.json.JsonBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class FormItemList extends ArrayList<FormItem> {
    /**
     * Buckets items by the text before the first dot of the key: "address.city" and "address.zip"
     * go under "address", and "a.b.c" goes under "a". Undotted keys go under "--default--", which
     * exists even when empty.
     */
    private HashMap<String, FormItemList> groupByPrefix() {

        var hashMap = new HashMap<String, FormItemList>();

        hashMap.put("--default--", new FormItemList());

        for (var fieldItem : this) {
            if (fieldItem.getKey().contains(".")) {
                String prefix = fieldItem.getKey().split("\\.")[0];
                if (hashMap.containsKey(prefix)) {
                    hashMap.get(prefix).add(fieldItem);
                } else {
                    hashMap.put(prefix, new FormItemList());
                    hashMap.get(prefix).add(fieldItem);
                }
            } else {
                hashMap.get("--default--").add(fieldItem);
            }
        }
        return hashMap;
    }

    /**
     * Returns the first item in flattened order whose key equals the argument, so a top-level item
     * wins over a same-keyed sub-item; null when none matches.
     */
    public FormItem findByKey(String key) {
        FormItemList flatItems = this.flatten();

        for (var formItem: flatItems) {
            if (formItem.getKey().equals(key)) {
                return formItem;
            }
        }

        return null;
    }

    /**
     * Sub-items of sub-items are not added, so a third nesting level is invisible to every method
     * here that flattens.
     */
    public FormItemList flatten() {
           FormItemList flattenedItems = new FormItemList();
            for (FormItem item : this) {
                flattenedItems.add(item);
                flattenedItems.addAll(item.getSubItems());
            }
            return flattenedItems;
    }

    public FormItemList findOutOfRange(FormItemList formItems) {
        var outOfRangeItems = new FormItemList();
        var fields = this.flatten();
        var visibleFields = CollectionFilter.filter(fields, new Predicate<FormItem>() {

            @Override
            public boolean test(FormItem formItem) {
                return formItem.matchesDependency(formItems);
            }
        });

        for (var formItem: visibleFields) {

            // Only number-type items with a non-empty value are checked; a value that is not a
            // number makes parseDouble throw NumberFormatException out of this method.
            if (formItem.getType() == FormItem.Companion.getNumberType()) {
                if (StringUtils.isNotEmpty(formItem.getValue())) {
                    var value = Double.parseDouble(formItem.getValue());
                    // A getMaxValue() of Integer.MIN_VALUE or a getMinValue() of Integer.MAX_VALUE
                    // skips the check. Otherwise the item is added when value < getMaxValue() or
                    // value > getMinValue(): with getMaxValue() 5 and getMinValue() 100, values 3
                    // and 150 are added and 50 is not.
                    if (formItem.getMaxValue() != Integer.MIN_VALUE && formItem.getMinValue() != Integer.MAX_VALUE) {
                        if (value < formItem.getMaxValue() || value > formItem.getMinValue()) {
                            outOfRangeItems.add(formItem);
                        }
                    }
                }
            }
        }
        return outOfRangeItems;
    }


    public FormItemList findMissingRequired(FormItemList formItems) {
        var missingRequired = new FormItemList();
        var fields = this.flatten();
        var visibles = CollectionFilter.filter(fields, new Predicate<FormItem>() {

            @Override
            public boolean test(FormItem formItem) {
                return formItem.matchesDependency(formItems);
            }
        });

        for (var formItem: visibles) {

            // isNumeric() only tests the value with StringUtils.isNotEmpty, so a required item
            // counts as missing exactly when its value is empty, whatever its type.
            if (formItem.getRequired() && !formItem.isNumeric()) {
                missingRequired.add(formItem);

            }
        }
        return missingRequired;
    }

    public JSONObject toJson() {
        JsonBuilder builder = new JsonBuilder();

        for (var formItem: this) {
            // Boolean-type values go through Boolean.parseBoolean, so only "true" in any letter
            // case becomes true; other items are written as strings.
            if (formItem.getType() == FormItem.Companion.getBooleanType()) {
                builder.putBoolean(formItem.getKey(), Boolean.parseBoolean(formItem.getValue()));
            } else {
                builder.putString(formItem.getKey(), formItem.getValue());
            }
        }
        return builder.build();
    }

    // keys of the form "prefix.child" are collected into a nested object under "prefix"
    public JSONObject toNestedJson(JsonBuilder builder) {
        // Writes into the caller's builder and returns its build(); groups come out in HashMap
        // order, and each child key is the second dot segment, so "a.b.c" is written as "b" inside
        // "a".
        var groupedItems = this.flatten().groupByPrefix();

        for (String prefixKey: groupedItems.keySet()) {
            if (prefixKey.equals("--default--")) {
                for (var formItem: groupedItems.get(prefixKey)) {
                    builder.putString(formItem.getKey(), formItem.getValue());
                }
            } else {
                JsonBuilder nestedBuilder = new JsonBuilder();
                for (var formItem: groupedItems.get(prefixKey)) {
                    var childKey = formItem.getKey().split("\\.")[1];
                    nestedBuilder.putString(childKey, formItem.getValue());
                }

                builder.putObject(prefixKey, nestedBuilder.build());
            }
        }
        return builder.build();
    }

    public FormItemList() {
        super();
    }

    public FormItemList(@NotNull Collection<? extends FormItem> c) {
        super(c);
    }

    /**
     * Same first-match search as findByKey, returning the value; null when no key matches.
     */
    public String getValueByKey(String key) {
        FormItemList flatItems = this.flatten();

        for (var formItem: flatItems) {
            if (formItem.getKey().equals(key)) {
                return formItem.getValue();
            }
        }

        return null;
    }
}
