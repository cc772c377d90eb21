/*
 * Named wrappers over ArrayList's own contains, size, indexOf, lastIndexOf and remove for Answer
 * elements; each one forwards to the superclass and adds no parsing, ordering or checks.
 */
package io.aida.plato.models;

/**
 * Lookups compare with Answer.equals. removeEntry drops only the first match.
 */
public final class AnswerList extends java.util.ArrayList<Answer> {
    public boolean containsEntry(Answer entry) {
        return super.contains(entry);
    }
    public int entryCount() {
        return super.size();
    }
    public int indexOfEntry(Answer entry) {
        return super.indexOf(entry);
    }
    public int lastIndexOfEntry(Answer entry) {
        return super.lastIndexOf(entry);
    }
    public boolean removeEntry(Answer entry) {
        return super.remove(entry);
    }
}
