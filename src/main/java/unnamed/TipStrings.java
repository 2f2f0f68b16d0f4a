/*
 * Holds nine fixed Chinese hint strings about the game's items, skills and shops in one public
 * static array.
 */
package unnamed;

public class TipStrings {
	public static final String[] tips = { 
		"上锁宝箱里有很多好东西",
	 	"技能升级需要金钱，升级以后威力更大",
	 	"万宝阁里拥有双倍经验和双倍掉落，是练级刷宝的好去处",
	 	"至尊套装能让你的升级之路变得平坦",
	 	"穿齐一套春哥装备可以无限满血满蓝复活",
	 	"很多精品装备是未鉴定的状态，你需要使用鉴定符来鉴定它们",
	 	"拥有万宝阁邀请卡才能进入万宝阁，便利店里可以买到邀请卡",
	 	"甘心十八摸让你快速发家致富",
	 	"便利店里可以随时买到药品，但是价格稍微贵一点"
	};
}
