/*
 * Holds one user's account, profile, school and device details as private fields, each with a
 * plain getter and setter that store and return the value unchanged, with no checks or conversion.
 * Nothing in the class links one field to another, so keeping related values consistent (Amount
 * and Balance, IsLock and LockReason, SchoolCode and SchoolName) is up to the caller. Fields that
 * are never set keep Java defaults: null for Strings, 0 for ints and 0.0 for doubles, so readers
 * must handle null text and zero numbers.
 */
package com.gardavio.eng100.base.bean;

public class UserInfo {

    /**
     * DeviceToken has no doc comment; it is a String kept separate from DeviceCode, and each has
     * its own getter and setter.
     */
    private String DeviceToken;

    /** 标识 */
    private int UserType;
    /** 第三方类型 */
    private int ThirdType;
    /** 第三方编码 */
    private String OpenCode;
    /** 用户编码 */
    private String UserCode;
    /** 用户积分 */
    private int Scredits;
    /** 账户金额 */
    private double Amount;
    /** 手机号 */
    private String Mobile;
    /** 真实姓名 */
    private String RealName;
    /** 是否老师 */
    private String IsTeacher;
    /**专修班课程编码**/
    private String ClassCode;
    /** 大学编码 */
    private String SchoolCode;
    /** 大学名称 */
    private String SchoolName;
    /** 年级编码 */
    private String GradeCode;
    /** 年级名称 */
    private String Grade;
    /** 用户状态 */
    private int Status;
    /**
     * DesCode, Team and ClassStr have no doc comment; they are free Strings that nothing in this
     * class parses or checks.
     */
    private String DesCode;
    private String Team;
    private String ClassStr;
    /** 是否设置支付密码 */
    private String IsPayWord;
    /** 设备code */
    private String DeviceCode;
    /** 是否锁定 */
    private int IsLock;
    /** 锁定原因 */
    private String LockReason;
    /** 最后一次登录时间 */
    private String LastLoginTime;
    /** 头像图片 */
    private String HeadPic;
    /** 注册时间 */
    private String RegTime;
    /**身份证号*/
    private String IDCard;
    /**
     * Balance is a separate double from Amount; neither setter touches the other field, so a
     * change to one leaves the other as it was.
     */
    private double Balance;

    /**
     * Gender is a bare int; no mapping from numbers to meanings is defined here.
     */
    private int Gender;// 性别

    /**
     * PassWord and Birthday are Strings kept as given; no date format is parsed or checked.
     */
    private String PassWord;
    private String Birthday;

    /**
     * IsPayWord and IsTeacher are Strings rather than booleans, so callers must compare text,
     * while IsLock is an int.
     */
    public String getIsPayWord() {
        return IsPayWord;
    }

    /**
     * This setter can assign without "this." only because the lowercase parameter name differs
     * from the capitalized field; giving the parameter the field's exact name would make the
     * assignment set the parameter to itself.
     */
    public void setIsPayWord(String isPayWord) {
        IsPayWord = isPayWord;
    }

    public String getUserCode() {
        return UserCode;
    }

    public void setUserCode(String userCode) {
        UserCode = userCode;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getPassWord() {
        return PassWord;
    }

    public void setPassWord(String passWord) {
        PassWord = passWord;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getIsTeacher() {
        return IsTeacher;
    }

    public void setIsTeacher(String isTeacher) {
        IsTeacher = isTeacher;
    }

    public String getClassCode() {
        return ClassCode;
    }

    public void setClassCode(String classCode) {
        ClassCode = classCode;
    }

    public String getDesCode() {
        return DesCode;
    }

    public void setDesCode(String desCode) {
        DesCode = desCode;
    }

    public String getSchoolCode() {
        return SchoolCode;
    }

    public void setSchoolCode(String schoolCode) {
        SchoolCode = schoolCode;
    }

    public String getGradeCode() {
        return GradeCode;
    }

    public void setGradeCode(String gradeCode) {
        GradeCode = gradeCode;
    }

    /**
     * Status is a plain int; the class gives no meaning to particular values.
     */
    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public int getThirdType() {
        return ThirdType;
    }

    public void setThirdType(int thirdType) {
        ThirdType = thirdType;
    }

    public String getOpenCode() {
        return OpenCode;
    }

    public void setOpenCode(String openCode) {
        OpenCode = openCode;
    }

    public String getLastLoginTime() {
        return LastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        LastLoginTime = lastLoginTime;
    }

    public int getScredits() {
        return Scredits;
    }

    public void setScredits(int scredits) {
        Scredits = scredits;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public String getIDCard() {
        return IDCard;
    }

    /**
     * Here the parameter has the same name as the field, so "this." is needed to reach the field.
     */
    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    public String getHeadPic() {
        return HeadPic;
    }

    public void setHeadPic(String headPic) {
        HeadPic = headPic;
    }

    public int getGender() {
        return Gender;
    }

    public void setGender(int gender) {
        Gender = gender;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public String getSchoolName() {
        return SchoolName;
    }

    public void setSchoolName(String schoolName) {
        SchoolName = schoolName;
    }

    public String getGrade() {
        return Grade;
    }

    public void setGrade(String grade) {
        Grade = grade;
    }

    public String getClassStr() {
        return ClassStr;
    }

    public void setClassStr(String classStr) {
        ClassStr = classStr;
    }

    public int getUserType() {
        return UserType;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }

    public String getTeam() {
        return Team;
    }

    public void setTeam(String team) {
        Team = team;
    }

    public String getDeviceCode() {
        return DeviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        DeviceCode = deviceCode;
    }

    public String getDeviceToken() {
        return DeviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        DeviceToken = deviceToken;
    }

    /**
     * IsLock is stored as an int, unlike the String flags such as IsTeacher.
     */
    public int getIsLock() {
        return IsLock;
    }

    public void setIsLock(int isLock) {
        IsLock = isLock;
    }

    public String getLockReason() {
        return LockReason;
    }

    public void setLockReason(String lockReason) {
        LockReason = lockReason;
    }

    public String getRegTime() {
        return RegTime;
    }

    public void setRegTime(String regTime) {
        RegTime = regTime;
    }

    public double getBalance() {
        return Balance;
    }

    public void setBalance(double balance) {
        Balance = balance;
    }
}
