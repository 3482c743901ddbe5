/*
 * Holds one face-collection submission as public fields with no accessors and no constructor, so
 * callers set each field directly, and every field stays null or 0 until it is assigned.
 */
package com.ixnera.mindcloud.bean;

import java.util.ArrayList;

/**
 * 人脸采集的信息
 */
public class FaceCollection {

    public String tenantCode ;                                      // 所属社区
    public String[] structureDirectoryList ;                        // 对应的房间号的目录,格式为：0101010001_0101010002_0101010003
    public int personnelRelationshipType ;                          // 关系类型
    public String featureCode ;                                     // 特征码
    public int featureType ;                                        // 人脸特征提取方式 0=平台识别1=设备识别
    public int operationType ;                                      // 操作类型 1=新增2=更新3=删除
    public String operationTime ;                                   // 操作日期
    /**
     * Starts at 0, which is the waiting state in the listed codes.
     */
    public int auditStatus ;                                        // 审核状态 0 等待设备提交结果，1 审核通过，2 审核被拒绝
    public String remarksName ;                                     // 照片拍摄调校名称
    /**
     * The list starts null and must be created before photos are added to it.
     */
    public ArrayList<String> photoFiles ;
}
