/*
 * Carries one row of a student term mark list: student, subject and exam type ids, roll number and
 * name, internal, external and practical marks with their maxima and display names, a total with
 * its maximum, and three int flags. Everything is fixed at construction except the four marks. No
 * value is computed or checked here, so the total is whatever the caller last supplied.
 */
package com.branelix.staff.teacherapp.model;

/**
 * Holds one student's marks for one subject and exam type. Every mark and maximum is kept as the
 * String it was given, so arithmetic needs parsing first. Only the four marks have setters, for
 * the marks list to keep what is typed.
 */
public class StudentTermMarkListModel {
    /**
     * The fields are package-private, so other classes in this package can read or overwrite them
     * directly without the getters and setters. Maxima, names and ids have no setter at all.
     */
    String name,rollno,internalmaxmark,externalmaxmark,practicalmaxmark,internalmark,externalmark,practicalmark,totalmark,totalmarkmax,
            InternalName,PracticalName,ExternalName;
    int student_id,examtype_id,subject_id;
    /**
     * These int flags are stored exactly as passed and never read by this class, so their meaning
     * is left to callers.
     */
    int IsInternal,IsExternal,IsPractical;




    /**
     * Parameter order does not follow field order. Names come internal, external, practical, but
     * flags come internal, practical, external, and totalmaxmark is stored in totalmarkmax.
     * Adjacent parameters share types, so swapped arguments compile silently: passing flags in
     * field order would store the external flag in IsPractical.
     */
    public StudentTermMarkListModel(int student_id, String rollno, String name, String totalmark,
                                    String internalmark,
                                    String externalmark,
                                    String practicalmark,
                                    int examtype_id,
                                    int subject_id,
                                    String internalmaxmark,
                                    String externalmaxmark,
                                    String practicalmaxmark,
                                    String totalmaxmark,
                                    String InternalName,
                                    String ExternalName,
                                    String PracticalName,
                                    int IsInternal,
                                    int IsPractical,
                                    int IsExternal

                                    ) {

        this.name = name;
        this.rollno = rollno;
        this.internalmaxmark = internalmaxmark;
        this.externalmaxmark = externalmaxmark;
        this.practicalmaxmark = practicalmaxmark;
        this.internalmark = internalmark;
        this.externalmark = externalmark;
        this.practicalmark = practicalmark;
        this.student_id = student_id;
        this.examtype_id = examtype_id;
        this.subject_id = subject_id;
        this.totalmark  = totalmark;
        this.totalmarkmax = totalmaxmark;
        this.InternalName = InternalName;
        this.PracticalName = PracticalName;
        this.ExternalName = ExternalName;
        this.IsInternal = IsInternal;
        this.IsExternal = IsExternal;
        this.IsPractical = IsPractical;


    }
    public int getExamtype_id() {return examtype_id;}
    public int getSubject_id() {return subject_id;}
    public int getStudent_id(){return student_id;}
    public String getRollno() { return rollno; }
    public String getInternalmark() {
        return internalmark;
    }
    public String getExternalmark() {
        return externalmark;
    }
    public String getPracticalmark() {
        return practicalmark;
    }

    public String getInternalmaxmark() {
        return internalmaxmark;
    }
    public String getExternalmaxmark()
    {
        return externalmaxmark;

    }
    public String getPracticalmaxmark()
    {
        return practicalmaxmark;

    }
    public String getTotalmarkmax()
    {
        return totalmarkmax;

    }
    public String getTotalmark() {
        return totalmark;
    }
    public void setInternalmark(String internalmark) { this.internalmark = internalmark; }
    public void setExternalmark(String externalmark) { this.externalmark = externalmark; }
    public void setPracticalmark(String practicalmark) { this.practicalmark = practicalmark; }
    /**
     * Setting a component mark does not update the total. A caller that changes an internal,
     * external or practical mark must also pass a recomputed total here, parsing the Strings
     * first.
     */
    public void setTotalmark(String totalmark) { this.totalmark = totalmark; }
    public String getName() { return name; }
    public String getInternalName() {   return InternalName; }
    public String getPracticalName() {return PracticalName; }
    public String getExternalName() {return ExternalName;}

    public int getIsExternal() { return IsExternal; }
    public int getIsInternal() {   return IsInternal; }
    public int getIsPractical() {return IsPractical; }
}
