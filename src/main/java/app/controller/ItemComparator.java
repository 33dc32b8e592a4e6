/*
 * Compares b's id with a's, reversing natural order; Integer.compare cannot overflow as
 * subtracting ids could.
 */
package app.controller;

import java.util.Comparator;

/**
 * Highest id first: the phone (100), the headset (98), then the earbuds' parts.
 */
public final class ItemComparator implements Comparator<ViewController.Item> {
    @Override
    public int compare(ViewController.Item a, ViewController.Item b) {
        return Integer.compare(b.id, a.id);
    }
}
