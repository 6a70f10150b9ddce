package schoolserver;

import java.util.List;
import java.util.Map;

/**
 * Descriptive and objective tests: the day's list of both kinds, under both names the test screens ask for it
 * by (each screen keeps its own kind). Tests are
 * activities (HomeworkHandlers): the data file's, and those posted by uploadHomework with activity_type
 * Descriptive or Objective (remarks = number of questions); their posts, replies and delete are HomeworkHandlers'.
 */
public class AssessmentHandlers {
    static void register(Map<String, SchoolServer.Handler> h) {
        SchoolServer.Handler tests = r -> HomeworkHandlers.list(r, true,
                a -> List.of("Descriptive", "Objective").contains(HomeworkHandlers.s(a, "activity_type")));
        h.put("Proc_TeacherApp_Get_Objective_Descriptive_Assessment_List", tests);
        h.put("Proc_TeacherApp_Get_Homework_Assignment_List", tests);
    }
}
