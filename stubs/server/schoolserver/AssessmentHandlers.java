package schoolserver;

import java.util.List;
import java.util.Map;

/**
 * Descriptive and objective tests: the day's list of both kinds (both test screens ask for it). Tests are
 * activities (HomeworkHandlers): the data file's, and those posted by uploadHomework with activity_type
 * Descriptive or Objective (remarks = number of questions); their posts, replies and delete are HomeworkHandlers'.
 */
public class AssessmentHandlers {
    static void register(Map<String, SchoolServer.Handler> h) {
        h.put("Proc_TeacherApp_Get_Objective_Descriptive_Assessment_List", r -> HomeworkHandlers.list(r, true,
                a -> List.of("Descriptive", "Objective").contains(HomeworkHandlers.s(a, "activity_type"))));
    }
}
