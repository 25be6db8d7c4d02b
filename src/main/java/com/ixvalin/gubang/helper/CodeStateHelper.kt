/*
 * Fills Android views and a list adapter with fixed content. setCodeState either hides a stock row
 * or shows its name and a signed percentage, colored by sign, and makes the row open
 * CodeDetailActivity when tapped. getSelectLetter turns a 0-based option position into a letter.
 * setEvaluationData builds a scored questionnaire of 20 TopicBean questions, each holding
 * TopicContentBean options. It marks every question key in the caller's map as unanswered, then
 * hands the whole list to the adapter in one call. No state is kept between calls, and each
 * function is independent of the others.
 */
package com.ixvalin.gubang.helper

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixvalin.comlibrary.utils.StringUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.question.CodeDetailActivity
import com.ixvalin.gubang.adapter.order.TopicContentAdapter
import com.ixvalin.gubang.bean.order.TopicBean
import com.ixvalin.gubang.bean.order.TopicContentBean

/**
 * Holds no state. Every function sits on the companion object, so callers use
 * CodeStateHelper.setCodeState(...) and the others without creating an instance.
 */
class CodeStateHelper {
    companion object {
        /**
         * Binds one stock row: the name, a signed percentage colored by its sign, and a click that
         * opens CodeDetailActivity for stockCode. Each view argument is nullable and is reached
         * only through safe calls, so a null view leaves just that part unset.
         */
        fun setCodeState(layout: RelativeLayout?, codeName: TextView?, codeIncre: TextView?, codeNameText: String?, increPer: String?, stockCode: String, mContext: Context) {
            // TextUtils.isEmpty is true for null or zero-length text. A null or empty name, or an
            // empty code, hides the whole row. A name made only of spaces is not empty, so the row
            // still shows.
            if (TextUtils.isEmpty(codeNameText) || TextUtils.isEmpty(stockCode)) {
                layout?.visibility = View.GONE
            } else {
                // The row is set back to VISIBLE on every shown call because an earlier call with
                // empty data may have left this same layout GONE.
                layout?.visibility = View.VISIBLE
                codeName?.text = codeNameText
                // The sign test looks for "-" anywhere in the string, not only at the start. A
                // null increPer fails the null check and takes the else branch, which adds the "+"
                // prefix and the c_E30117 color.
                if (increPer != null && increPer.contains("-")) {
                    // A negative value already carries its own minus sign, so no sign is added.
                    // For example, "-1.5" is shown as getDouble2Point's result for it followed by
                    // "%".
                    codeIncre?.text = "${StringUtils.getDouble2Point(increPer)}%"
                    codeIncre?.setTextColor(ContextCompat.getColor(mContext, R.color.c_04BB52))
                } else {
                    // Every value without "-" gets an explicit "+" prefix, zero included. For
                    // example, "2.3" is shown as "+", then the formatted value, then "%", and "0"
                    // also gets "+".
                    codeIncre?.text = "+${StringUtils.getDouble2Point(increPer)}%"
                    codeIncre?.setTextColor(ContextCompat.getColor(mContext, R.color.c_E30117))
                }
                // The listener captures mContext and stockCode from this call. A View holds one
                // click listener, so binding the same layout again replaces the earlier stock code
                // with the new one.
                layout?.setOnClickListener { CodeDetailActivity.start(mContext, stockCode) }
            }
        }

        /**
         * Maps a 0-based option position to a lowercase letter: 0 gives "a", 3 gives "d" and 5
         * gives "f". Positions 6 and up, and all negative numbers, fall through the when and
         * return the default "a". So callers cannot tell an out-of-range position from the first
         * one.
         */
        fun getSelectLetter(number: Int): String {
            // This "a" starting value is what unmatched numbers return. The 0 branch below only
            // repeats it.
            var result = "a"
            when (number) {
                0 -> result = "a"
                1 -> result = "b"
                2 -> result = "c"
                3 -> result = "d"
                4 -> result = "e"
                5 -> result = "f"
            }
            return result
        }

        /**
         * 设置评估数据
         */
        fun setEvaluationData(mAdapter: TopicContentAdapter, selectedList: HashMap<String, String>?) {
            // Builds the whole questionnaire in memory, marks every question as unanswered in
            // selectedList, then passes the list to the adapter once. A new list is built on every
            // call, so nothing carries over from an earlier call. Any earlier answers stored under
            // keys "1" to "20" are overwritten with "-1".
            val dataList = ArrayList<TopicBean>()
            // The range 0..19 is inclusive, so the loop runs 20 times. Both the map key and the
            // number in each title are i + 1. For example, the question at index 0 uses key "1"
            // and its title starts with "1、". A null selectedList only skips the reset; the
            // questions are still built.
            for (i in 0..19) {
                // "-1" marks the question as not yet answered
                selectedList?.put("${i + 1}", "-1")
                // A fresh TopicBean is made for each question, so options never carry from one
                // question to the next.
                val topicBean = TopicBean()
                // Each i from 0 to 19 has its own branch, so every TopicBean gets a title and
                // options. The branches differ only in their text, option count and scores.
                when (i) {
                    0 -> {
                        topicBean.topicTitle = "${i + 1}、您的主要收入来源是："
                        // The loop bound must equal this question's option count. A j with no
                        // branch in the inner when would still add an empty TopicContentBean.
                        // Options keep their j order, and j is the same 0-based position that
                        // getSelectLetter turns into "a" to "f". No question here has more than
                        // five options.
                        for (j in 0..4) {
                            val innerBean = TopicContentBean()
                            when (j) {
                                0 -> {
                                    innerBean.topicContent = "工资、劳务报酬"
                                    // Scores belong to options, not to positions. Here the five
                                    // options score 3, 2, 1, 1 and 0. The two middle options share
                                    // 1, so a score alone does not show which option was picked.
                                    // If one option is picked per question and the scores are
                                    // added up, the total over all 20 questions runs from 10
                                    // (lowest option every time) to 98 (highest every time).
                                    innerBean.score = 3
                                }
                                1 -> {
                                    innerBean.topicContent = "生产经营所得"
                                    innerBean.score = 2
                                }
                                2 -> {
                                    innerBean.topicContent = "利息、股息、转让证券等金融性资产收入"
                                    innerBean.score = 1
                                }
                                3 -> {
                                    innerBean.topicContent = "出租、出售房地产等非金融性资产收入"
                                    innerBean.score = 1
                                }
                                4 -> {
                                    innerBean.topicContent = "无固定收入"
                                    innerBean.score = 0
                                }
                            }
                            // Options are added only when TopicBean provides a non-null dataList.
                            // Otherwise the question is left with no choices and no error is
                            // raised.
                            topicBean.dataList?.add(innerBean)
                        }
                    }
                    // Question 2 (i = 1) scores against option order. The largest share, over 70%,
                    // scores 1, and the smallest, under 10%, scores this question's top 6.
                    1 -> {
                        topicBean.topicTitle = "${i + 1}、最近您家庭预计进行证券投资的资金占家庭现有总资产(不含自住、自用房产及汽车等固定资产)的比例是："
                        for (j in 0..4) {
                            val innerBean = TopicContentBean()
                            when (j) {
                                0 -> {
                                    innerBean.topicContent = "70%以上"
                                    innerBean.score = 1
                                }
                                1 -> {
                                    innerBean.topicContent = "50%-70%"
                                    innerBean.score = 3
                                }
                                2 -> {
                                    innerBean.topicContent = "30%－50%"
                                    innerBean.score = 4
                                }
                                3 -> {
                                    innerBean.topicContent = "10%－30%"
                                    innerBean.score = 5
                                }
                                4 -> {
                                    innerBean.topicContent = "10%以下"
                                    innerBean.score = 6
                                }
                            }
                            topicBean.dataList?.add(innerBean)
                        }
                    }
                    // Question 3 (i = 2) has only four options, so its inner loop stops at 3.
                    // Having no debt scores 3, and a loan from friends or family scores 0.
                    2 -> {
                        topicBean.topicTitle = "${i + 1}、您是否有尚未清偿的数额较大的债务，如有，其性质是："
                        for (j in 0..3) {
                            val innerBean = TopicContentBean()
                            when (j) {
                                0 -> {
                                    innerBean.topicContent = "没有"
                                    innerBean.score = 3
                                }
                                1 -> {
                                    innerBean.topicContent = "有，住房抵押贷款等长期定额债务"
                                    innerBean.score = 2
                                }
                                2 -> {
                                    innerBean.topicContent = "有，信用卡欠款、消费信贷等短期信用债务"
                                    innerBean.score = 1
                                }
                                3 -> {
                                    innerBean.topicContent = "有，亲朋之间借款"
                                    innerBean.score = 0
                                }
                            }
                            topicBean.dataList?.add(innerBean)
                        }
                    }
                    // Question 4 (i = 3) scores rise with option order. Up to 500,000 yuan scores
                    // 0, and over 10 million yuan scores 3.
                    3 -> {
                        topicBean.topicTitle = "${i + 1}、您可用于投资的资产数额（包括金融资产和不动产）为："
                        for (j in 0..3) {
                            val innerBean = TopicContentBean()
                            when (j) {
                                0 -> {
                                    innerBean.topicContent = "不超过50万元人民币"
                                    innerBean.score = 0
                                }
                                1 -> {
                                    innerBean.topicContent = "50万元-300万元（不含）人民币"
                                    innerBean.score = 1
                                }
                                2 -> {
                                    innerBean.topicContent = "300万-1000万元（不含）人民币 "
                                    innerBean.score = 2
                                }
                                3 -> {
                                    innerBean.topicContent = "1000万元人民币以上 "
                                    innerBean.score = 3
                                }
                            }
                            topicBean.dataList?.add(innerBean)
                        }
                    }
                    // Question 5 (i = 4) gives the first three options the same score of 5 and the
                    // last option 0. So here the score only separates "none of the above" from the
                    // rest.
                    4 -> {
                        topicBean.topicTitle = "${i + 1}、以下描述中何种符合您的实际情况："
                        for (j in 0..3) {
                            val innerBean = TopicContentBean()
                            when (j) {
                                0 -> {
                                    innerBean.topicContent = "现在或此前曾从事金融、经济或财会等与金融产品投资相关的工作超过两年"
                                    innerBean.score = 5
                                }
                                1 -> {
                                    innerBean.topicContent = "已取得金融、经济或财会等与金融产品投资相关专业学士以上学位"
                                    innerBean.score = 5
                                }
                                2 -> {
                                    innerBean.topicContent = "取得证券从业资格、期货从业资格、注册会计师证书（CPA）或注册金融分析师证书（CFA）中的一项及以上"
                                    innerBean.score = 5
                                }
                                3 -> {
                                    innerBean.topicContent = "我不符合以上任何一项描述"
                                    innerBean.score = 0
                                }
                            }
                            topicBean.dataList?.add(innerBean)
                        }
                    }
                    // Question 6 (i = 5) scores 1, 2, 3 and 5, skipping 4. Its top option
                    // therefore adds two points more than the one before it.
                    5 -> {
                        topicBean.topicTitle = "${i + 1}、您的投资经验可以被概括为："
                        for (j in 0..3) {
                            val innerBean = TopicContentBean()
                            when (j) {
                                0 -> {
                                    innerBean.topicContent = "有限：除银行活期账户和定期存款外，我基本没有其他投资经验"
                                    innerBean.score = 1
                                }
                                1 -> {
                                    innerBean.topicContent = "一般：除银行活期账户和定期存款外，我购买过基金、保险等理财产品，但还需要进一步的指导"
                                    innerBean.score = 2
                                }
                                2 -> {
                                    innerBean.topicContent = "丰富：我是一位有经验的投资者，参与过股票、基金等产品的交易，并倾向于自己做出投资决策"
                                    innerBean.score = 3
                                }
                                3 -> {
                                    innerBean.topicContent = "非常丰富：我是一位非常有经验的投资者，参与过权证、期货或创业板等高风险产品的交易"
                                    innerBean.score = 5
                                }
                            }
                            topicBean.dataList?.add(innerBean)
                        }
                    }
                    // Question 7 (i = 6) asks about a trader making 15 trades in a month. Calling
                    // that "too high" scores 1, and calling it "low" scores 4.
                    6 -> {
                        topicBean.topicTitle = "${i + 1}、有一位投资者一个月内做了15笔交易（同一品种买卖各一次算一笔），您认为这样的交易频率："
                        for (j in 0..3) {
                            val innerBean = TopicContentBean()
                            when (j) {
                                0 -> {
                                    innerBean.topicContent = "太高了"
                                    innerBean.score = 1
                                }
                                1 -> {
                                    innerBean.topicContent = "偏高"
                                    innerBean.score = 2
                                }
                                2 -> {
                                    innerBean.topicContent = "正常"
                                    innerBean.score = 3
                                }
                                3 -> {
                                    innerBean.topicContent = "偏低"
                                    innerBean.score = 4
                                }
                            }
                            topicBean.dataList?.add(innerBean)
                        }
                    }
                    // Question 8 (i = 7) counts products bought in the past year. Scores of 1, 3,
                    // 4 and 6 rise with the count.
                    7 -> {
                        topicBean.topicTitle = "${i + 1}、过去一年时间内，您购买的不同产品或接受的不同服务（含同一类型的不同产品或服务）的数量是："
                        for (j in 0..3) {
                            val innerBean = TopicContentBean()
                            when (j) {
                                0 -> {
                                    innerBean.topicContent = "5个以下"
                                    innerBean.score = 1
                                }
                                1 -> {
                                    innerBean.topicContent = "6至10个"
                                    innerBean.score = 3
                                }
                                2 -> {
                                    innerBean.topicContent = "11至15个"
                                    innerBean.score = 4
                                }
                                3 -> {
                                    innerBean.topicContent = "16个以上 "
                                    innerBean.score = 6
                                }
                            }
                            topicBean.dataList?.add(innerBean)
                        }
                    }
                    // Question 9 (i = 8) lists product types with more than two years of
                    // experience. Scores run from 0 for bank deposits to 6 for complex products.
                    // Each option stores a single score, and nothing here combines several picks.
                    8 -> {
                        topicBean.topicTitle = "${i + 1}、以下金融产品或服务，您投资经验在两年以上的有："
                        for (j in 0..4) {
                            val innerBean = TopicContentBean()
                            when (j) {
                                0 -> {
                                    innerBean.topicContent = "银行存款等"
                                    innerBean.score = 0
                                }
                                1 -> {
                                    innerBean.topicContent = "债券、货币市场基金、债券型基金或其它固定收益类产品等"
                                    innerBean.score = 1
                                }
                                2 -> {
                                    innerBean.topicContent = "股票、混合型基金、偏股型基金、股票型基金等权益类投资品种等"
                                    innerBean.score = 2
                                }
                                3 -> {
                                    innerBean.topicContent = "期货、融资融券"
                                    innerBean.score = 4
                                }
                                4 -> {
                                    innerBean.topicContent = "复杂金融产品、其他产品或服务"
                                    innerBean.score = 6
                                }
                            }
                            topicBean.dataList?.add(innerBean)
                        }
                    }
                    // Question 10 (i = 9) puts "never invested" last with a score of 0, after four
                    // rising bands scored 1 to 4. So the last position is not the highest score.
                    9 -> {
                        topicBean.topicTitle = "${i + 1}、如果您曾经从事过金融市场投资，在交易较为活跃的月份，平均月交易额大概是多少："
                        for (j in 0..4) {
                            val innerBean = TopicContentBean()
                            when (j) {
                                0 -> {
                                    innerBean.topicContent = "10万元以内"
                                    innerBean.score = 1
                                }
                                1 -> {
                                    innerBean.topicContent = "10万元-30万元 "
                                    innerBean.score = 2
                                }
                                2 -> {
                                    innerBean.topicContent = "30万元-100万元 "
                                    innerBean.score = 3
                                }
                                3 -> {
                                    innerBean.topicContent = "100万元以上"
                                    innerBean.score = 4
                                }
                                4 -> {
                                    innerBean.topicContent = "从未从事过金融市场投资"
                                    innerBean.score = 0
                                }
                            }
                            topicBean.dataList?.add(innerBean)
                        }
                    }
                    // Question 11 (i = 10) has three options, so its loop bound is 2. Scores run
                    // 1, 2 and 3.
                    10 -> {
                        topicBean.topicTitle = "${i + 1}、您用于证券投资的大部分资金不会用作其它用途的时间段为："
                        for (j in 0..2) {
                            val innerBean = TopicContentBean()
                            when (j) {
                                0 -> {
                                    innerBean.topicContent = "0到1年"
                                    innerBean.score = 1
                                }
                                1 -> {
                                    innerBean.topicContent = "0到5年"
                                    innerBean.score = 2
                                }
                                2 -> {
                                    innerBean.topicContent = "无特别要求"
                                    innerBean.score = 3
                                }
                            }
                            topicBean.dataList?.add(innerBean)
                        }
                    }
                    // Question 12 (i = 11) gives its last two options the same score of 6. Its
                    // lowest score is 2, which is why this question adds 2 to the minimum total of
                    // 10.
                    11 -> {
                        topicBean.topicTitle = "${i + 1}、您打算重点投资于哪些种类的投资品种？"
                        for (j in 0..4) {
                            val innerBean = TopicContentBean()
                            when (j) {
                                0 -> {
                                    innerBean.topicContent = "债券、货币市场基金、债券基金等固定收益类投资品种  "
                                    innerBean.score = 2
                                }
                                1 -> {
                                    innerBean.topicContent = "股票、混合型基金、偏股型基金、股票型基金等权益类投资品种"
                                    innerBean.score = 4
                                }
                                2 -> {
                                    innerBean.topicContent = "期货、融资融券等"
                                    innerBean.score = 5
                                }
                                3 -> {
                                    innerBean.topicContent = "复杂或高风险金融产品或服务"
                                    innerBean.score = 6
                                }
                                4 -> {
                                    innerBean.topicContent = "其他产品或服务"
                                    innerBean.score = 6
                                }
                            }
                            topicBean.dataList?.add(innerBean)
                        }
                    }
                    // Question 13 (i = 12) splits assets between a safer A and a riskier B. Scores
                    // grow with the share put into B: 0, 1, 3, 5 and 6.
                    12 -> {
                        topicBean.topicTitle = "${i + 1}、假设有两种不同的投资：投资A预期获得5%的收益，有可能承担非常小的损失；投资B预期获得20%的收益，但有可能面临25%甚至更高的亏损。您将您的投资资产分配为："
                        for (j in 0..4) {
                            val innerBean = TopicContentBean()
                            when (j) {
                                0 -> {
                                    innerBean.topicContent = "全部投资于A"
                                    innerBean.score = 0
                                }
                                1 -> {
                                    innerBean.topicContent = "大部分投资于A"
                                    innerBean.score = 1
                                }
                                2 -> {
                                    innerBean.topicContent = "两种投资各一半"
                                    innerBean.score = 3
                                }
                                3 -> {
                                    innerBean.topicContent = "大部分投资于B"
                                    innerBean.score = 5
                                }
                                4 -> {
                                    innerBean.topicContent = "全部投资于B"
                                    innerBean.score = 6
                                }
                            }
                            topicBean.dataList?.add(innerBean)
                        }
                    }
                    // Question 14 (i = 13) scores the main goal 0, 2, 3 and 4, running from
                    // protecting principal to large growth.
                    13 -> {
                        topicBean.topicTitle = "${i + 1}、当您进行投资时，您的首要目标是："
                        for (j in 0..3) {
                            val innerBean = TopicContentBean()
                            when (j) {
                                0 -> {
                                    innerBean.topicContent = "尽可能保证本金安全，不在乎收益率比较低"
                                    innerBean.score = 0
                                }
                                1 -> {
                                    innerBean.topicContent = "产生一定的收益，可以承担一定的投资风险"
                                    innerBean.score = 2
                                }
                                2 -> {
                                    innerBean.topicContent = "产生较多的收益，可以承担较大的投资风险"
                                    innerBean.score = 3
                                }
                                3 -> {
                                    innerBean.topicContent = "实现资产大幅增长，愿意承担很大的投资风险"
                                    innerBean.score = 4
                                }
                            }
                            topicBean.dataList?.add(innerBean)
                        }
                    }
                    // Question 15 (i = 14) scores the largest loss one can bear in steps of two:
                    // 0, 2, 4 and 6.
                    14 -> {
                        topicBean.topicTitle = "${i + 1}、您认为自己能承受的最大投资损失是多少？"
                        for (j in 0..3) {
                            val innerBean = TopicContentBean()
                            when (j) {
                                0 -> {
                                    innerBean.topicContent = "尽可能保证本金安全"
                                    innerBean.score = 0
                                }
                                1 -> {
                                    innerBean.topicContent = "一定的投资损失"
                                    innerBean.score = 2
                                }
                                2 -> {
                                    innerBean.topicContent = "较大的投资损失"
                                    innerBean.score = 4
                                }
                                3 -> {
                                    innerBean.topicContent = "损失可能超过本金"
                                    innerBean.score = 6
                                }
                            }
                            topicBean.dataList?.add(innerBean)
                        }
                    }
                    // Question 16 (i = 15) scores fall with option order, from 7 for improving
                    // one's life down to 1 for repaying debt.
                    15 -> {
                        topicBean.topicTitle = "${i + 1}、您打算将自己的投资回报主要用于："
                        for (j in 0..4) {
                            val innerBean = TopicContentBean()
                            when (j) {
                                0 -> {
                                    innerBean.topicContent = "改善生活"
                                    innerBean.score = 7
                                }
                                1 -> {
                                    innerBean.topicContent = "个体生产经营或证券投资以外的投资行为"
                                    innerBean.score = 5
                                }
                                2 -> {
                                    innerBean.topicContent = "履行扶养、抚养或赡养义务"
                                    innerBean.score = 4
                                }
                                3 -> {
                                    innerBean.topicContent = "本人养老或医疗"
                                    innerBean.score = 3
                                }
                                4 -> {
                                    innerBean.topicContent = "偿付债务"
                                    innerBean.score = 1
                                }
                            }
                            topicBean.dataList?.add(innerBean)
                        }
                    }
                    // Question 17 (i = 16) asks for age, and its scores do not follow option
                    // order. Ages 18-30 score 5 and ages 31-40 score this question's top 7. The
                    // remaining bands score 3, 2 and 0, with 0 for over 60.
                    16 -> {
                        topicBean.topicTitle = "${i + 1}、您的年龄是："
                        for (j in 0..4) {
                            val innerBean = TopicContentBean()
                            when (j) {
                                0 -> {
                                    innerBean.topicContent = "18-30岁"
                                    innerBean.score = 5
                                }
                                1 -> {
                                    innerBean.topicContent = "31-40岁"
                                    innerBean.score = 7
                                }
                                2 -> {
                                    innerBean.topicContent = "41-50岁"
                                    innerBean.score = 3
                                }
                                3 -> {
                                    innerBean.topicContent = "51-60岁"
                                    innerBean.score = 2
                                }
                                4 -> {
                                    innerBean.topicContent = "超过60岁"
                                    innerBean.score = 0
                                }
                            }
                            topicBean.dataList?.add(innerBean)
                        }
                    }
                    // Question 18 (i = 17) has three options, so its loop bound is 2. More
                    // dependants score less: 5, 3 and 1.
                    17 -> {
                        topicBean.topicTitle = "${i + 1}、今后五年时间内，您的父母、配偶以及未成年子女等需负法定抚养、扶养和赡养义务的人数为："
                        for (j in 0..2) {
                            val innerBean = TopicContentBean()
                            when (j) {
                                0 -> {
                                    innerBean.topicContent = "1-2人 "
                                    innerBean.score = 5
                                }
                                1 -> {
                                    innerBean.topicContent = "3-4人"
                                    innerBean.score = 3
                                }
                                2 -> {
                                    innerBean.topicContent = "5人以上"
                                    innerBean.score = 1
                                }
                            }
                            topicBean.dataList?.add(innerBean)
                        }
                    }
                    // Question 19 (i = 18) scores education 1, 2, 4 and 5, running from high
                    // school or below to a master's degree or above.
                    18 -> {
                        topicBean.topicTitle = "${i + 1}、您的最高学历是："
                        for (j in 0..3) {
                            val innerBean = TopicContentBean()
                            when (j) {
                                0 -> {
                                    innerBean.topicContent = "高中或以下"
                                    innerBean.score = 1
                                }
                                1 -> {
                                    innerBean.topicContent = "大学专科"
                                    innerBean.score = 2
                                }
                                2 -> {
                                    innerBean.topicContent = "大学本科"
                                    innerBean.score = 4
                                }
                                3 -> {
                                    innerBean.topicContent = "硕士及以上"
                                    innerBean.score = 5
                                }
                            }
                            topicBean.dataList?.add(innerBean)
                        }
                    }
                    // Question 20 (i = 19) is the last branch. Household employment scores fall
                    // with option order, from 4 down to 0.
                    19 -> {
                        topicBean.topicTitle = "${i + 1}、您家庭的就业状况是："
                        for (j in 0..4) {
                            val innerBean = TopicContentBean()
                            when (j) {
                                0 -> {
                                    innerBean.topicContent = "您与配偶均有稳定收入的工作"
                                    innerBean.score = 4
                                }
                                1 -> {
                                    innerBean.topicContent = "您与配偶其中一人有稳定收入的工作"
                                    innerBean.score = 3
                                }
                                2 -> {
                                    innerBean.topicContent = "您与配偶均没有稳定收入的工作或者已退休"
                                    innerBean.score = 2
                                }
                                3 -> {
                                    innerBean.topicContent = "未婚，但有稳定收入的工作"
                                    innerBean.score = 1
                                }
                                4 -> {
                                    innerBean.topicContent = "未婚，目前暂无稳定收入的工作"
                                    innerBean.score = 0
                                }
                            }
                            topicBean.dataList?.add(innerBean)
                        }
                    }
                }
                // Each question is added after its when, once per i. So the list holds questions 1
                // to 20 in order, and list position i matches map key "${i + 1}".
                dataList.add(topicBean)
            }
            // The adapter gets the list only after all 20 questions are built and the map has been
            // reset. By the time setNewData runs, selectedList already holds "-1" for every key
            // from "1" to "20".
            mAdapter.setNewData(dataList)
        }
    }
}
