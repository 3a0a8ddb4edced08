/*
 * Wraps each parsed task type in a TaskTypeData and finds wrappers by id or code, using linear
 * scans that return the first match or null.
 */
package com.garririx.storage.guild;

import com.garririx.storage.DataStorage;

import java.util.ArrayList;
import java.util.List;

import packet.Static;

public class TaskTypeStorage implements DataStorage<Static.StaticTaskType> {

    private List<TaskTypeData> taskTypes = new ArrayList<>();

    public TaskTypeData get(long id) {
        for (TaskTypeData tt : taskTypes) {
            if (tt.data.getId() == id) {
                return tt;
            }
        }
        return null;
    }

    public List<TaskTypeData> getAll() {
        return taskTypes;
    }

    public TaskTypeData getByCode(String code) {
        for (TaskTypeData tt : taskTypes) {
            if (tt.data.getCode().equals(code)) {
                return tt;
            }
        }
        return null;
    }

    @Override
    public void parse(List<Static.StaticTaskType> data) {
        // Clearing instead of replacing keeps getAll returning the same list object, which then
        // holds only the latest data.
        taskTypes.clear();
        for (Static.StaticTaskType t : data) {
            TaskTypeData td = new TaskTypeData();
            td.data = t;
            taskTypes.add(td);
        }
    }
}
