/*
 * Read-only staff profile of eleven Strings, set by one constructor and exposed through getters.
 * It covers names, code, contact details, addresses, birth date, blood group, designation and
 * class name.
 */
package com.branelix.staff.teacherapp.model;

public class StaffModel {
    /**
     * The ="" initializer belongs to designation alone; the other fields get none. The constructor
     * body then overwrites designation, so the empty string holds only until that body runs.
     */
    String Staff_Name,Staff_Code,Father_Name,Email,DOB,PAddress,CAddress,MobileNo,BloodGroup,className,designation="";

    /**
     * designation comes before classname in the parameter list; both are Strings, so swapping them
     * still compiles.
     */
    public StaffModel(String staffName, String staffCode, String fatherName, String email, String dateOfBirth, String pAddress, String cAddress, String mobileNo, String bloodGroup, String designation, String classname) {
        Staff_Name=staffName;
        Staff_Code=staffCode;
        Father_Name=fatherName;
        Email=email;
        DOB=dateOfBirth;
        PAddress=pAddress;
        CAddress=cAddress;
        MobileNo=mobileNo;
        BloodGroup=bloodGroup;
        className = classname;
        this.designation=designation;

    }

    public String getDesignation() {
        return designation;
    }

    public String getClassName() {
        return className;
    }

    public String getStaff_Name() {
        return Staff_Name;
    }

    public String getStaff_Code() {
        return Staff_Code;
    }

    public String getFather_Name() {
        return Father_Name;
    }

    public String getEmail() {
        return Email;
    }

    public String getDOB() {
        return DOB;
    }

    public String getPAddress() {
        return PAddress;
    }

    public String getCAddress() {
        return CAddress;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public String getBloodGroup() {
        return BloodGroup;
    }
    }
