/*
 * Converts static tutorial steps into TutorialStepData records kept in parse order, and answers
 * lookups by id and the step that follows a given one. getNextTutorialStep relies on that order
 * alone and never reads the step field. The steps of one tutorial must therefore sit next to each
 * other, in sequence, in the parse input.
 */
package com.garririx.storage.tutorial;

import com.badlogic.gdx.utils.Array;
import com.garririx.storage.DataStorage;

import java.util.List;

import packet.Static;

public class TutorialStepStorage implements DataStorage<Static.StaticTutorialStep> {
    private Array<TutorialStepData> tutorialSteps;

    public TutorialStepData get(long id) {
        for (TutorialStepData item : tutorialSteps) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public Array<TutorialStepData> getAll() {
        return tutorialSteps;
    }

    @Override
    public void parse(List<Static.StaticTutorialStep> buffer) {
        // Pre-sizes the Array to the input length. Each parse replaces the previous Array rather
        // than appending to it.
        tutorialSteps = new Array<TutorialStepData>(buffer.size());
        for (Static.StaticTutorialStep item : buffer) {
            TutorialStepData el = new TutorialStepData();
            el.id = item.getId();
            el.name = item.getName();
            el.step = item.getStep();
            el.flags = item.getFlags();
            el.tutorialId = item.getTutorialId();
            tutorialSteps.add(el);
        }
    }

    // Returns the step following the current one, if it belongs to the same tutorial.
    public TutorialStepData getNextTutorialStep(long tutorialId, long currentStepId) {
        // Returns null when the current step is not found, is last in the Array, or is followed by
        // a step of another tutorial. With steps [A1, A2, B1], asking after A2 gives null.
        for (int i = 0; i < tutorialSteps.size; i += 1) {
            TutorialStepData stepData = tutorialSteps.get(i);
            // Both ids must match, so a valid step id passed with the wrong tutorial id yields
            // null.
            if (stepData.tutorialId == tutorialId && stepData.id == currentStepId) {
                int nextIdx = i + 1;
                if (nextIdx < tutorialSteps.size && tutorialSteps.get(nextIdx).tutorialId == tutorialId) {
                    return tutorialSteps.get(nextIdx);
                } else {
                    return null;
                }
            }
        }
        return null;
    }
}
