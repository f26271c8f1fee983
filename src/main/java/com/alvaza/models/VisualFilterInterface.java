package com.alvaza.models;

import com.alvaza.exception.InvalidArgumentException;

import java.util.List;

/**
 * What can take filters: one, one by id with adjustments, or a whole list.
 */
public interface VisualFilterInterface {
    List<VisualFilterConfig> getFilterList();

    void changeFilter(VisualFilterConfig config) throws InvalidArgumentException;

    void changeFilter(int id, float... adjust) throws InvalidArgumentException;

    void changeFilterList(List<VisualFilterConfig> list) throws InvalidArgumentException;
}
