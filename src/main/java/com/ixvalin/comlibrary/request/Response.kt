/*
 * Holds a server reply: a status code, a message and a payload, plus optional check-in fields.
 * isSuccess compares code with 200, and hasTimePoints needs a non-null checkInCountDay of exactly
 * 0 together with positive thisTimePoints.
 */
package com.ixvalin.comlibrary.request

/**
 * data is a var, so its payload can be replaced after construction, and checkInCountDay takes -1
 * when a constructor call leaves it out.
 */
data class Response<T>(val code: Int,
                       val message: String,
                       var data: T,

                       /**
                        * 打卡积分
                        */
                       val thisTimePoints: Int,
                       /**
                        * 获取打卡卡片的URL
                        */
                       val cardUrl: String?,
                       /**
                        * 二维码图片URL
                        */
                       val qrImgUrl: String?,
                       /**
                        * 签到第N天
                        */
                       val checkInCountDay: Int? = -1) {

    companion object {
        private const val SUCCESS = 200
    }

    fun isSuccess(): Boolean {
        return code == SUCCESS
    }

    fun hasTimePoints():Boolean{
        // Example: day 0 with 5 points gives true, while day 3 or 0 points gives false.
        return checkInCountDay!=null&& checkInCountDay == 0 && thisTimePoints > 0
    }
}
