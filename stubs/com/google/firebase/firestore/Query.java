/*
 * Stand-in for Cloud Firestore's Query (not served by the registry): equality filters and ordering
 * over the documents of one collection of the in-memory store. Results come in document-id order,
 * or by the orderBy fields (documents lacking such a field are left out, as in Firestore).
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final String collectionPath;
    private final List<String> filterFields;
    private final List<Object> filterValues;
    private final List<String> orderFields;
    private final List<Direction> orderDirections;

    Query(String collectionPath) {
        this(collectionPath, new ArrayList<String>(), new ArrayList<Object>(),
                new ArrayList<String>(), new ArrayList<Direction>());
    }

    private Query(String collectionPath, List<String> filterFields, List<Object> filterValues,
                  List<String> orderFields, List<Direction> orderDirections) {
        this.collectionPath = collectionPath;
        this.filterFields = filterFields;
        this.filterValues = filterValues;
        this.orderFields = orderFields;
        this.orderDirections = orderDirections;
    }

    private Query copy() {
        return new Query(collectionPath, new ArrayList<>(filterFields), new ArrayList<>(filterValues),
                new ArrayList<>(orderFields), new ArrayList<>(orderDirections));
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.filterFields.add(field);
        query.filterValues.add(CustomClassMapper.serialize(value));
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderFields.add(field);
        query.orderDirections.add(direction);
        return query;
    }

    /**
     * Filters and sorts the store's current documents right away and returns an already finished
     * task, while the library's get reads server or cache and completes later.
     */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = FirebaseFirestore.children(collectionPath);
        for (Iterator<QueryDocumentSnapshot> it = documents.iterator(); it.hasNext(); ) {
            if (!matches(it.next())) {
                it.remove();
            }
        }
        if (!orderFields.isEmpty()) {
            Collections.sort(documents, new Comparator<DocumentSnapshot>() {
                @Override
                public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                    for (int i = 0; i < orderFields.size(); i++) {
                        int order = compareValues(a.get(orderFields.get(i)), b.get(orderFields.get(i)));
                        if (order != 0) {
                            return orderDirections.get(i) == Direction.DESCENDING ? -order : order;
                        }
                    }
                    // Ties go by document id, in the direction of the last ordering.
                    int order = a.getId().compareTo(b.getId());
                    return orderDirections.get(orderDirections.size() - 1) == Direction.DESCENDING ? -order : order;
                }
            });
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }

    private boolean matches(DocumentSnapshot document) {
        for (int i = 0; i < filterFields.size(); i++) {
            if (!document.has(filterFields.get(i))
                    || compareValues(document.get(filterFields.get(i)), filterValues.get(i)) != 0) {
                return false;
            }
        }
        for (String field : orderFields) {
            if (!document.has(field)) {
                return false;
            }
        }
        return true;
    }

    /** Firestore's order of values: null, booleans, numbers (Long and Double alike), strings, the rest. */
    private static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA < rankB ? -1 : 1;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Long && b instanceof Long) {
            return ((Long) a).compareTo((Long) b);
        }
        if (a instanceof Number) {
            // Double.compare puts NaN above every number, while Firestore sorts NaN before all
            // other numbers.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            // Compares UTF-16 units, while Firestore orders strings by UTF-8 bytes; they differ
            // when characters above U+FFFF meet ones from U+E000 up.
            return ((String) a).compareTo((String) b);
        }
        return a == null || a.equals(b) ? 0 : 1;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }
}
