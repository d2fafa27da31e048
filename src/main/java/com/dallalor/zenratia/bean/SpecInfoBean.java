package com.dallalor.zenratia.bean;

/**
 * Flags isWriteNum and isSelectSchool use 1 and 2, so an unset 0 matches neither.
 */
public class SpecInfoBean {

//     isWriteNum	int	必填	有无准考证号（1有 2无）
//    isSelectSchool	int	必填	有无心愿大学（1有 2无）
//     specsID	string	必填	规格ID
//     price	string	必填	价格
//     specsMainDiagram	string	必填	规格主图
//    prodTermID	string	必填	相关课程ID
//    ID	string	必填	规格详情ID
//    specsName	string	必填	规格值

    public int isWriteNum;
    public String specsID;
    public String price;
    public String specsName;
    public String ID;
    public int isSelectSchool;
    public String prodTermID;
    public String specsMainDiagram;
}
