package com.beldario.appid719.objects;

import com.graphhopper.util.Instruction;
import com.graphhopper.util.InstructionList;
import com.graphhopper.util.Translation;

import java.io.Serializable;

/**
 * The turn instructions of a route, kept in the activity's saved state.
 */
public class MyInstructionList extends InstructionList implements Serializable {

    public MyInstructionList(InstructionList instructions, Translation translation) {
        super(instructions.size(), translation);
        for (Instruction instruction : instructions) {
            add(instruction);
        }
    }
}
