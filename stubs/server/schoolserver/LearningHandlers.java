package schoolserver;

import java.util.*;

import static schoolserver.Store.*;

/** Calls of the quiz, notes and video screens: subjects with their chapters, notes pages, quiz questions, videos. */
public class LearningHandlers {
    static Category category(String id) {
        for (Category c : d.categories) if (c.Cate_Id.equals(id.trim())) return c;
        return null;
    }

    static void register(Map<String, SchoolServer.Handler> h) {
        // classnames: class names each followed by "~", e.g. "10~9~". One item per subject and chapter.
        h.put("GetAllCategoryDetailsBySubjectForTeacherApp", r -> {
            List<Object> l = new ArrayList<>();
            List<String> names = Arrays.asList(r.u("classnames").split("~"));
            if (school(r.u("schoolcode")))
                for (Category c : d.categories)
                    if (names.contains(c.class_name))
                        l.add(m("SubjectId", c.SubjectId, "SubjectName", c.class_name + " - " + c.subject, "QuestionsFlag", c.QuestionsFlag,
                                "NotesFlag", c.NotesFlag, "VideosFlag", c.VideosFlag, "Cate_Id", c.Cate_Id, "Cate_Name", c.Cate_Name));
            return l;
        });
        // One item per page; the app shows Html.fromHtml(NotesContents), so the HTML is sent entity-escaped.
        h.put("Get_Chapterwise_Notes", r -> {
            List<Object> l = new ArrayList<>();
            Category c = category(r.u("category_id"));
            if (c != null) for (int i = 0; i < c.notes.size(); i++)
                l.add(m("NotesContents", c.notes.get(i).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"), "Status", "1", "PageNo", i + 1));
            return l;
        });
        // QuizActivity's raw form POST. category_id is a chapter's Cate_Id, or (from QuizSubjectList) a SubjectId:
        // then the questions of that subject's chapters with QuestionsFlag 1.
        h.put("GetQuestionsByCategoryForTeacherApp", r -> {
            List<Object> l = new ArrayList<>();
            String id = r.f("category_id").trim();
            if (school(r.f("schoolcode")))
                for (Category c : d.categories)
                    if (c.questions != null && (c.Cate_Id.equals(id) || c.SubjectId.equals(id) && c.QuestionsFlag == 1)) l.addAll(c.questions);
            return l;
        });
        // Status is always "0": the app's licence notice stays in force.
        h.put("GetSubCategoryVideoURL", r -> {
            List<Object> l = new ArrayList<>();
            Category c = category(r.u("category_id"));
            if (c != null) for (Video v : c.videos)
                l.add(m("SubCategoryName", v.name, "SubCateId", v.id, "VideoURL", url(v.file), "Status", "0"));
            return l;
        });
    }
}
