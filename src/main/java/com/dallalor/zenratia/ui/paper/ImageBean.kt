package com.dallalor.zenratia.ui.paper

import com.dallalor.zenratia.bean.PaperAttachBean
import com.dallalor.zenratia.entity.FileAttach
import com.luck.picture.lib.entity.LocalMedia

class ImageBean {
    var localPath:String?=null //显示图片
    var localMedia:LocalMedia?=null
    var compressPath:String?=null  //压缩图片路径
    var fileAttach:FileAttach?=null
    var paperAttach: PaperAttachBean? = null //试卷题目已有的附件
    var fileUrl:String?=null //上传图片返回路径
    /**
     * Moves from 0 to 1 while uploading, then to 2 on failure or 3 on success.
     */
    var uploadIng = 0 // 0 初始状态 1 上传中 2 传输失败 3 传输成功
    var uploadProgress = 0 // upload progress in percent, while uploadIng is 1
    var tryDo = 0
}
