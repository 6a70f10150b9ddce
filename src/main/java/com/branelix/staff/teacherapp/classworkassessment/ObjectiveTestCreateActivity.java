package com.branelix.staff.teacherapp.classworkassessment;

/** Creates an objective test: DescriptiveTestCreateActivity with the type "Objective". */
public class ObjectiveTestCreateActivity extends DescriptiveTestCreateActivity {
    @Override
    String testType() {
        return "Objective";
    }
}
