package com.ellebex.superoperty.converter;

/**
 * Supplies the values a list property may take.
 */
public interface ListProvider
{

    /**
     * @return one tuple per value: the object value at index 0, its string representation at index 1
     */
    String[][] getListItems();

}
