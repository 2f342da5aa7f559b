/*
 * Holds the game's display text (hero names and skills, mode descriptions, tutorial and story
 * lines) and runs two random enemy spawners and the asset loading for one GameCanvas.
 * spawnEnemySoldier and spawnEnemyEffect each roll the shared Random once per call, and a few
 * result values add a Monster or Effect tied to game.rightBase to one of the game's vectors.
 * loadResources fills numbered slots of sprites, wraps each Resource in a Sprite, and hands the
 * result to fields of game, game.cursor and the static GameCanvas.board. releaseResources nulls
 * fields under the same type codes. Every method but the constructor reads game, which this class
 * never assigns, so a caller must set it first.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import game.engine.gfx.Resource;
import game.engine.gfx.Sprite;

public class BattleScene {
   /**
    * Twelve entries in the same hero order as heroNames, so one index gives a hero's name and
    * skill text. Each entry is the skill text, a run of spaces, then the background text.
    */
   public String[] skillTexts = new String[]{"特技:草履-提升步兵的移动速度,减少陷阱对骑兵的伤害.       背景简介:蜀汉昭烈帝,涿郡涿县人,汉中山靖王刘胜的后代,三国时期蜀汉开国皇帝.他为人谦和,礼贤下士,宽以待人,志向远大,知人善用,素以仁德为世人称赞,是三国时期著名的政治家,公元221-223年在位.谥号昭烈帝,庙号烈祖,史家又称他为先主.", "特技:偃月-步兵/弓手/骑兵获得数量提高10%.           背景简介:河东解人,东汉末年名将.刘备起兵时,关羽跟随刘备,忠心不二,深受刘备信任.刘备、诸葛亮等入蜀,关羽镇守荆州,刘备夺取汉中后,关羽乘势北伐曹魏,曾水淹七军、擒于禁、斩庞德、威震华夏,吓得曹操差点迁都躲避.后东吴偷袭荆州,关羽兵败被害.", "特技:赤怒-激怒/暴怒状态持续时间延长10秒.   背景简介:河北涿郡豪绅,三国时期蜀国著名书法家、画家,蜀汉著名将领,颇有胆识善于奇袭,曾摆疑兵计以20骑吓退曹军数千虎豹骑.后期又出奇兵前后夹击大破曹魏五子良将张郃于宕渠.性格直爽且有谋略,敬君子而不恤小人,但对部下过于严厉.官至车骑将军,封西乡侯.蜀汉三杰之一.章武元年死于暗杀,谥恒侯.", "特技:孤胆-骑兵获得数量提高20%.      背景简介:常山真定人.初从公孙瓒,后归刘备.曹操取荆州,刘备败于当阳长坂,力战救护甘夫人和备子刘禅.刘备得益州,任为翊军将军,从攻汉中.建兴六年,从诸葛亮攻关中,分兵拒曹真主力,以众寡不敌,退回汉中.次年卒.曾以数十骑拒曹操大军,被刘备誉为“一身都是胆”.", "特技:天险-通过点击“宝箱”获得的陷阱数+1,捕获数量提高10%.         背景简介:吴郡富春人.三国时期吴国的开国皇帝,西元229－252年在位.据说孙权是中国兵法家孙武的后裔.幼年跟随兄长孙策平定江东,孙策英年早逝,孙权继位为江东之主,他仁贤用能、挽救了江东危局,保住了父兄基业.建安十三年,孙权与刘备联盟,大败曹操于赤壁,天下三分局面初步形成.建安二十四年孙权偷袭刘备的荆州成功,使吴国的领土面积大大增加.章武二年,孙权称吴王,建兴七年称帝,正式建立吴国.", "特技:天意-赋予八卦阵移动效果,且持续时间增加至10秒.     背景简介:河内郡温县孝敬里人.三国时期魏国杰出的政治家、军事家,西晋王朝的奠基人.曾任职过曹魏的大都督、太尉、太傅.是辅佐了魏国三代的托孤辅政之重臣,后期成为全权掌控魏国朝政的权臣.平生最显著的功绩是多次亲率大军成功对抗诸葛亮的北伐.死后谥号舞阳宣文侯,次子司马昭被封晋王后,追封司马懿为宣王;司马炎称帝后,追尊司马懿为宣皇帝.", "特技:水师-步兵/弓箭手获得数量提高15%.    背景简介:庐江舒县人.东汉末年东吴名将,相貌英俊有“周郎”之称.周瑜精通军事,又善音律,江东向来有“曲有误,周郎顾”之语.公元208年,孙、刘联军在周瑜的指挥下,于赤壁以火攻击败曹操的军队,此战也奠定了三分天下的基础.公元210年,周瑜因病去世,年仅36岁.", "特技:尊宠-以 “每5秒恢复1%生命值”的速度进行自我恢复.  背景简介:原为东吴郡主,后嫁与刘备.孙坚与吴夫人之女,孙策、孙权、孙翊、孙匡、孙朗之妹,刘备的三夫人.孙尚香自幼喜好武艺,手下侍女皆带刀具,常以与人击剑为乐,身带利器又容姿甚美.因为她作为“乱世枭雄”刘备的妻子,并且志胜男儿,因此自然而然被人们称为“枭姬”.", "特技:统御-战车获得数量提高10%,并延长敌人眩晕的持续时间至8秒.      背景简介:沛国谯人.中国东汉末年著名的军事家、政治家和诗人.三国时代魏国的奠基人,后为魏王.其子曹丕称帝后,追尊他为魏武帝.曹操一生征战,为全国尽快统一,在北方广泛屯田,兴修水利,对当时的农业生产恢复有一定作用;其次,他用人唯才,打破世族门第观念,抑制豪强,所统治的地区社会经济得到恢复和发展.作为一代枭雄,他精通音律,善作诗歌,抒发政治抱负,并反映汉末人民苦难生活,慷慨悲凉.", "特技:刚烈-武将的初始生命值提高10%,受到任何兵种攻击都减少10%.     背景简介:沛国谯人.东汉末年曹操部下的大将,汉朝开国功臣之一夏侯婴的后代.官至大将军,历任折冲校尉、济阴太守、建武将军等封,高安乡侯.谥号忠侯.", "特技:无双-怒气获得值提高25%.         背景简介:五原郡九原县人,东汉末年名将,汉末群雄之一,著名武将与割据军阀.曾先后为丁原、董卓的部将,也曾为袁术效力,被封为徐州牧,后自成一方势力,于建安三年在下邳被曹操击败并处死.", "特技:倾国-使敌对武将怒气值获取值降低50%    背景简介:东汉末年司徒王允家的义女,为拯救汉朝,由王允授意施行连环计,使董卓、吕布两人反目成仇,最终借吕布之手除掉了恶贼董卓.之后貂蝉成为吕布的妾,董卓部将李傕击败吕布后,她随吕布来到徐州.下邳一役后,吕布被曹操所杀,貂蝉跟随吕布家眷前往许昌,从此不知所踪."};
   /**
    * Holds a single line.
    */
   public String[] warnings = new String[]{"貂禅:不许乱点哦!我会生气的~"};
   public String dramaModeDesc = "剧情模式：以曹操、刘备、孙权为代表人物,分别对应简单/普通/困难难度。根据剧情发展，由主帅率队攻城拔塞，收服武将，征战天下。";
   public String battleModeDesc = "对战模式：对战模式共设置12位三国名将，可任意选择本方武将与敌对武将进行对战。初始状态只开启4名武将，需通过游戏胜利后获得的积分来解锁其他未开启的武将。";
   public String[] introLines = new String[]{"曹操：天下将乱,非命之才何以安天下,能安之者,我曹某也!!", "刘备：得民心者得天下,吾虽非天命之人,但兴复汉室的决心,谁都不可能让我动摇!!", "孙权：都说曹操乃清平之奸贼,乱世之英雄.赤壁一战,不过如此.只要稳固江东.统一江山,指日可待."};
   /**
    * Repeats dramaModeDesc and battleModeDesc word for word after its opening sentence, so an edit
    * to either description must be copied here.
    */
   public String gameIntro = "“指点三国”是一款三国题材的策略类游戏，游戏挑选了三国中12位经典武将，并根据其特征设置了不同的武将特技，以次来衍变出多样的对战玩法。此外游戏还有两种娱乐模式，即剧情模式和对战模式。剧情模式：以曹操、刘备、孙权为代表人物,分别对应简单/普通/困难难度。根据剧情发展，由主帅率队攻城拔塞，收服武将，征战天下。对战模式：对战模式共设置12位三国名将，可任意选择本方武将与敌对武将进行对战。初始状态只开启4名武将，需通过游戏胜利后获得的积分来解锁其他未开启的武将。";
   /**
    * Slash-separated segments that alternate between a key and what it does, ending in a trailing
    * slash.
    */
   public String controlsHelp = "上键或2键：/光标向上移动/下键或8键：/光标向下移动/左键或4键：/光标向左移动/右键或6键：/光标向右移动/确认键或5键：/确定及点击/#键：/顺时针旋转点击界面/*键：/逆时针旋转点击界面/左软键：/系统菜单及返回 /右软键：/开启游戏教学/";
   /**
    * Each inner array is one batch of tutorial lines. Later batches refer to tasks set in earlier
    * ones ("再次出现了闪烁光标"), so reordering the batches breaks the walkthrough.
    */
   public String[][] tutorialLines = new String[][]{{"貂禅:咳~初次见面,本人就是三国的第一美女公关", "貂禅:貂禅啦~指点三国是一款策略类趣味游戏,", "貂禅:游戏模式分为剧情模式和对战模式.", "貂禅:剧情模式分为三种游戏难度.", "貂禅:即简单、普通、困难.", "貂禅:当玩家通关简单难度时.", "貂禅:便会开启普通难度剧情.困难模式亦是如此.", "貂禅:对战模式为自由类选将对战.", "貂禅:游戏初期玩家只可选择4名武将进行对战.", "貂禅:玩家可以通过游戏胜利来获取积分.", "貂禅:当积攒一定积分后就可以.", "貂禅:花费积分解锁未开启武将.", "貂禅:好了,下面就由我来为你具体的讲解.", "貂禅:游戏的玩法吧~"}, {"貂禅:注意到屏幕右下方的绿色光标了么?", "貂禅:进行上/左/右/下移动.", "貂禅:现在执行一个简单的小任务,", "貂禅:看到屏幕中的闪烁光标了么?", "貂禅:控制光标移动过去,然后按确定键点掉它~"}, {"貂禅:看到出现的大块了么.继续按确定键点掉它~"}, {"貂禅:做的很好~每当点掉一个大块后", "貂禅:就会从本方阵地出现一组士兵.", "貂禅:向敌方阵地移动并发动进攻.", "貂禅:出现士兵的数量与点击块的", "貂禅:关联小块或大块有关", "貂禅:而士兵的种类取决于点击大块的种类.", "貂禅:下面我们来执行一个新的任务,", "貂禅:屏幕中再次出现了闪烁光标.", "貂禅:控制光标移动过去并点掉它."}, {"貂禅:注意到了么?", "貂禅:被点掉的小闪电块变成了小弓箭.", "貂禅:并与周围的小弓箭块合成了一个大弓箭块.", "貂禅:而且点掉小闪电块是不会中断连击的,", "貂禅:连击数越高时,获得的连击加成就会越多.", "貂禅:现在点掉这个大弓箭块吧~"}, {"貂禅:Good!", "貂禅:接下来我们执行些相对复杂的任务.", "貂禅:屏幕中再次出现了闪烁光标.", "貂禅:移动到该位置并按*键", "貂禅:将点击界面向左旋转.", "貂禅:然后将当前光标位置的小短剑块点掉~"}, {"貂禅:Cool!", "貂禅:下面按#键将点击截面向右旋转.", "貂禅:然后移动光标至闪烁光标处."}, {"貂禅:注意到新合成的大闪电块了么?", "貂禅:它可是有很大功能的哦~", "貂禅:下面我会向你发动一轮攻击."}, {"貂禅:现在点掉这个大闪电块吧~"}, {"貂禅:Perfect!", "貂禅:点掉大闪电块会生成一辆战车.", "貂禅:降低敌方士兵的士气,", "貂禅:并使敌方士兵眩晕一段时间.", "貂禅:同时点掉大闪电块会刷新点击界面,", "貂禅:并在随即位置产生至少1个大块."}, {"貂禅:呦~不错的运气哦!", "貂禅:场地的中间刷新了一件生命x2的道具.", "貂禅:现在迅速点掉大短剑块,", "貂禅:让步兵去拾取该道具."}, {"貂禅:游戏中有很多不同种类的道具", "貂禅:可供士兵拾取.", "貂禅:抢夺先机也是很重要的.", "貂禅:当然道具中也有些负面性的,", "貂禅:这就需要你在游戏里继续探索了.", "貂禅:最后再带你了解下点击界面中的道具吧.", "貂禅:看到点击界面中的大宝箱块了么?", "貂禅:移动光标到该位置并点掉它~"}, {"貂禅:运气不错哦~大宝箱里拥有4种道具.", "貂禅:当点掉后,会随即获得其中一种道具.", "貂禅:陷阱可以捕获敌方一定数量的士兵.", "貂禅:当然也有可以排除掉陷阱的士兵.", "貂禅:比如说..."}, {"貂禅:嘿嘿,就是这样了~至于更深度的玩法,", "貂禅:就需要你自己从游戏中探索了.", "貂禅:接下来就请努力尝试击败我吧~加油哦!!"}};
   public String[] heroNames = new String[]{"刘备 字玄德", "关羽 字云长", "张飞 字益德", "赵云 字子龙", "孙权 字仲谋", "司马懿 字仲达", "周瑜 字公瑾", "孙尚香", "曹操 字孟德", "夏侯惇 字元让", "吕布 字奉先", "貂蝉"};
   /**
    * Four pairs of two ints each.
    */
   int[][] slotPositions = new int[][]{{30, 270}, {80, 250}, {140, 270}, {190, 260}};
   /**
    * Nine pairs of two ints each.
    */
   int[][] cellPositions = new int[][]{{60, 21}, {34, 74}, {122, 82}, {138, 130}, {68, 129}, {23, 159}, {85, 196}, {161, 208}, {99, 256}};
   /**
    * A six-by-six int array, all zeros when constructed.
    */
   int[][] grid = new int[][]{{0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}};
   /**
    * Points to the most recently spawned soldier only. Each spawn overwrites it, while
    * game.activeAttacks keeps every spawned Monster.
    */
   Monster enemySoldier;
   /**
    * Points to the last Effect built by spawnEnemyEffect. It may be one that was never added to
    * enemyEffects, because the adds are guarded.
    */
   Effect enemyEffect;
   /**
    * This and the next four layers are built in loading stage 60 of type 1. Each is also stored in
    * a game.cursor slot: idle, walk, jump, fall and hit.
    */
   private Sprite coolLayer;
   private Sprite goodLayer;
   private Sprite perfectLayer;
   private Sprite victoryLayer;
   private Sprite failLayer;
   /**
    * Thirty Resource slots. Each asset always uses the same slot index. A slot gets a new Resource
    * on every load and is released once its Sprite has taken frames, but the array keeps that
    * reference.
    */
   Resource[] sprites = new Resource[30];
   Sprite lightLayer;
   String[][][] dialogues;
   GameCanvas game;
   /**
    * Shared by both spawners, so each call to either one advances the same sequence.
    */
   Random random = new Random();
   /**
    * Base of the soldier-spawn modulus, reduced by currentLevel*10 and levelIndex*100. For
    * example, level 3 with levelIndex 1 gives 450-30-100 = 320. The result must stay positive,
    * since a zero divisor throws ArithmeticException.
    */
   int spawnRange = 450;
   /**
    * Built in stage 40 and shared as GameCanvas.board.effects, boardCursor.painter and
    * game.charSprite, so replacing it affects all three.
    */
   Sprite mainLayer;
   Sprite soldierLayer;
   Sprite hpLayer;
   Sprite rectLayer;

   public BattleScene() {
      // Three outer groups of eight dialogue arrays each: the first opens with Cao Cao's lines,
      // the second with Liu Bei's, and the third with lines that start from the Sun side. This
      // matches the three leaders in introLines and dramaModeDesc.
      dialogues = new String[][][]{{new String[]{"曹：宁可我负天下人，休教天下人负我！！", "夏侯：丞相，你又开始发飙了...", "曹：看你近日慵懒，怎么助我问鼎天下！", "曹: 让我将你操练操练。"}, new String[]{"曹：人中吕布，马中赤兔！要我看也不过如此。", "吕：有胆别用奸计，咱俩比力气！", "曹：神经！"}, new String[]{"曹：自古红颜多祸水！为了不让你祸害别人，", "曹：我只能收服你这猪妖了。", "貂：谁输谁才是猪！"}, new String[]{"曹：多年不见，玄德公别来无恙啊?", "刘：本来挺好，你来了就不好了。", "曹：哈哈，你还是这么幽默。", "刘：而你还是这么讨厌！"}, new String[]{"曹：束手投降吧！我的兵是你的十倍！", "周：哈哈，你在玩火！"}, new String[]{"曹：明明赢了，为什么我还要狼狈逃跑？", "关：自古有云：赢了就是输了。", "曹：听你在扯淡！你也要拦我？忘恩负义！", "关：我至少得走下形式啊~"}, new String[]{"曹：你是百年一遇的人才，我是百年一遇的明君，", "曹：咱俩是天造地设的一对！", "司马：我对你不感兴趣。", "曹：…你不跟我走我就不走！"}, new String[]{"曹：我又来烦你了，你还好吗？", "孙：你老糊涂了啊！"}}, {new String[]{"刘：我欲招募乡勇，共谋天下！", "关：让我试试你的成色。"}, new String[]{"张：我出钱，你出嘴皮子，这买卖太亏了。", "刘：看我让你心服口服。"}, new String[]{"吕布：谁来受死！"}, new String[]{"刘：尔等敢应战否！", "曹：来人~护驾~"}, new String[]{"刘：我知我终会与你相见。即使不在此处，", "刘：也必在天涯。", "赵：哈哈，不如你我相忘于江湖。"}, new String[]{"刘：这天下，本来就是我刘家的天下！", "孙：老家伙，你已经过时啦~"}, new String[]{"孙：夫君~你怎能如此绝情…", "刘：…跟我走！！！"}, new String[]{"周：哈哈哈，挣扎吧~痛哭吧~~死吧！！", "刘：疯子…"}}, {new String[]{"周：哼哼~一切尽在我掌握之中。"}, new String[]{"孙：你们都是一群骗子！强盗！借东西不还，还有天理么？", "张：跟骗子讲理？你傻的？"}, new String[]{"尚香：要把我卖了？你~~去~~死~~~！！"}, new String[]{"刘：找我何事？", "孙：帮你说门亲事~很赚哦~要记得感恩啊~~", "刘：…我跟令堂年龄相差太大，不合适…", "孙：谁要把妈嫁你啊！！！！！！"}, new String[]{"赵：此路不通！！", "孙：这里还是我家！而且我要见我妹妹！", "赵：听不懂你在说什么。反正此路不通。", "孙：你们都是土匪啊！！"}, new String[]{"夏侯：我的左眼已经看见了你的命运。来送死吧！"}, new String[]{"曹：何必呢！何苦呢！一百年后", "曹: 我俩都是冢中的一堆枯骨。", "孙：老家伙，我至少要比你多活五十年。"}, new String[]{"说明：没有最难，是有更难"}}};
   }

   /**
    * Rolls a value from 0 up to one less than the divisor. Only eight values spawn a soldier: 1 or
    * 2 gives kind 3, 4 or 5 gives kind 5, 7 or 8 gives kind 4, and 10 gives kind 9. Values 0, 3,
    * 6, 9 and 11 upward do nothing. With the full divisor of 450, a call spawns with probability
    * 8/450. A smaller divisor at higher levels raises that chance.
    */
   public void spawnEnemySoldier() {
      // Math.abs leaves Integer.MIN_VALUE negative, so for that one roll randomValue is zero or
      // negative and matches no branch.
      int randomValue = Math.abs(this.random.nextInt()) % (this.spawnRange - this.game.currentLevel * 10 - this.game.levelIndex * 100);
      if (randomValue < 3 && randomValue > 0) {
         // Every branch sets up the Monster the same way: built against rightBase, speed negated,
         // direction 0, and x set to 200.
         this.enemySoldier = new Monster(3, this.game.rightBase);
         this.enemySoldier.speed = -this.enemySoldier.speed;
         this.enemySoldier.setDirection(0);
         this.enemySoldier.posX = 200;
         // Health scaling uses integer math: level 1 doubles it, and level 2 multiplies by
         // 250/100. For example, 100 becomes 250 and 33 becomes 82.
         if (this.game.rightBase.level == 1) {
            this.enemySoldier.health *= 2;
         } else if (this.game.rightBase.level == 2) {
            this.enemySoldier.health = this.enemySoldier.health * 250 / 100;
         }

         // The Monster is queued before the energy update, so it is added even when rightBase is
         // at maxEnergy.
         this.game.activeAttacks.addElement(this.enemySoldier);
         // Energy is granted only when rightBase.level is neither 1 nor 2, so the levels that
         // scale health give no energy. This branch adds 200 plus leftBase.bonus, and the other
         // kinds add 100 plus the bonus.
         if (this.game.rightBase.level != 2 && this.game.rightBase.level != 1) {
            // Clamps at maxEnergy. Take energy 900, max 1000, bonus 0: 900+200 = 1100 is not below
            // 1000, so energy becomes 1000. A sum exactly equal to the max also takes the else
            // branch, with the same result.
            if (this.game.rightBase.energy + 200 + this.game.leftBase.bonus < this.game.rightBase.maxEnergy) {
               this.game.rightBase.energy += 200 + this.game.leftBase.bonus;
            } else {
               this.game.rightBase.energy = this.game.rightBase.maxEnergy;
            }
         }
      } else if (3 < randomValue && randomValue < 6) {
         this.enemySoldier = new Monster(5, this.game.rightBase);
         this.enemySoldier.speed = -this.enemySoldier.speed;
         this.enemySoldier.setDirection(0);
         this.enemySoldier.posX = 200;
         if (this.game.rightBase.level == 1) {
            this.enemySoldier.health *= 2;
         } else if (this.game.rightBase.level == 2) {
            this.enemySoldier.health = this.enemySoldier.health * 250 / 100;
         }

         this.game.activeAttacks.addElement(this.enemySoldier);
         if (this.game.rightBase.level != 2 && this.game.rightBase.level != 1) {
            if (this.game.rightBase.energy + 100 + this.game.leftBase.bonus < this.game.rightBase.maxEnergy) {
               this.game.rightBase.energy += 100 + this.game.leftBase.bonus;
            } else {
               this.game.rightBase.energy = this.game.rightBase.maxEnergy;
            }
         }
      } else if (6 < randomValue && randomValue < 9) {
         this.enemySoldier = new Monster(4, this.game.rightBase);
         this.enemySoldier.speed = -this.enemySoldier.speed;
         this.enemySoldier.setDirection(0);
         this.enemySoldier.posX = 200;
         if (this.game.rightBase.level == 1) {
            this.enemySoldier.health *= 2;
         } else if (this.game.rightBase.level == 2) {
            this.enemySoldier.health = this.enemySoldier.health * 250 / 100;
         }

         this.game.activeAttacks.addElement(this.enemySoldier);
         if (this.game.rightBase.level != 2 && this.game.rightBase.level != 1) {
            if (this.game.rightBase.energy + 100 + this.game.leftBase.bonus < this.game.rightBase.maxEnergy) {
               this.game.rightBase.energy += 100 + this.game.leftBase.bonus;
            } else {
               this.game.rightBase.energy = this.game.rightBase.maxEnergy;
            }
         }
      } else if (randomValue == 10) {
         this.enemySoldier = new Monster(9, this.game.rightBase);
         this.enemySoldier.speed = -this.enemySoldier.speed;
         this.enemySoldier.setDirection(0);
         this.enemySoldier.posX = 200;
         // Only the kind-9 spawn calls resetAll, passing game.attackQueue and the current time,
         // before its health is scaled.
         Monster.resetAll(this.game.attackQueue, System.currentTimeMillis());
         if (this.game.rightBase.level == 1) {
            this.enemySoldier.health *= 2;
         } else if (this.game.rightBase.level == 2) {
            this.enemySoldier.health = this.enemySoldier.health * 250 / 100;
         }

         this.game.activeAttacks.addElement(this.enemySoldier);
         if (this.game.rightBase.level != 2 && this.game.rightBase.level != 1) {
            if (this.game.rightBase.energy + 100 + this.game.leftBase.bonus < this.game.rightBase.maxEnergy) {
               this.game.rightBase.energy += 100 + this.game.leftBase.bonus;
            } else {
               this.game.rightBase.energy = this.game.rightBase.maxEnergy;
            }
         }
      }

   }

   /**
    * Rolls 0 to 1499 once per call. Only 0, 1, 2 and 3 act, so an effect-related change happens
    * with probability 4/1500 per call.
    */
   public void spawnEnemyEffect() {
      int effectKind = Math.abs(this.random.nextInt()) % 1500;
      if (effectKind == 2) {
         // When indexOfEntry returns an index for kind 2, no second Effect is added. Instead, that
         // entry's startTime is pushed back by its own duration.
         if (this.game.indexOfEntry(this.game.enemyEffects, 2) != -1) {
            ((Effect)this.game.enemyEffects.elementAt(this.game.indexOfEntry(this.game.enemyEffects, 2))).startTime += ((Effect)this.game.enemyEffects.elementAt(this.game.indexOfEntry(this.game.enemyEffects, 2))).duration;
         } else {
            // A new kind-2 Effect starts at x 200, the same x as spawned soldiers.
            this.enemyEffect = new Effect(effectKind, this.game.rightBase);
            this.enemyEffect.posX = 200;
            this.game.enemyEffects.addElement(this.enemyEffect);
         }
      } else if (effectKind == 3) {
         // This path runs when no kind-3 entry is found. The first one goes at x 60. When
         // rightBase.kind is 4, a second one goes 30 further right, at x 90.
         if (this.game.indexOfEntry(this.game.enemyEffects, 3) == -1) {
            if (this.game.rightBase.kind != 4) {
               this.enemyEffect = new Effect(effectKind, this.game.rightBase);
               this.enemyEffect.posX = 60;
               // Each kind-3 add depends on the index returned for kind 3 being below 3, and that
               // index is looked up again before every add.
               if (this.game.indexOfEntry(this.game.enemyEffects, 3) < 3) {
                  this.game.enemyEffects.addElement(this.enemyEffect);
               }
            } else {
               this.enemyEffect = new Effect(effectKind, this.game.rightBase);
               this.enemyEffect.posX = 60;
               // Keeps the first Effect's x so the second can be placed relative to it after
               // enemyEffect is reassigned.
               int xOffset = this.enemyEffect.posX;
               if (this.game.indexOfEntry(this.game.enemyEffects, 3) < 3) {
                  this.game.enemyEffects.addElement(this.enemyEffect);
               }

               this.enemyEffect = new Effect(3, this.game.rightBase);
               this.enemyEffect.posX = xOffset + 30;
               if (this.game.indexOfEntry(this.game.enemyEffects, 3) < 3) {
                  this.game.enemyEffects.addElement(this.enemyEffect);
               }
            }
         } else if (this.game.rightBase.kind != 4) {
            this.enemyEffect = new Effect(effectKind, this.game.rightBase);
            this.enemyEffect.posX = ((Effect)this.game.enemyEffects.elementAt(this.game.indexOfEntry(this.game.enemyEffects, 3))).posX + 30;
            if (this.game.indexOfEntry(this.game.enemyEffects, 3) < 3) {
               this.game.enemyEffects.addElement(this.enemyEffect);
            }
         } else {
            this.enemyEffect = new Effect(effectKind, this.game.rightBase);
            this.enemyEffect.posX = ((Effect)this.game.enemyEffects.elementAt(this.game.indexOfEntry(this.game.enemyEffects, 3))).posX + 30;
            if (this.game.indexOfEntry(this.game.enemyEffects, 3) < 3) {
               this.game.enemyEffects.addElement(this.enemyEffect);
            }

            // The x is taken from the Effect just built, whether or not the guard above added it.
            // Placing the second one 30 further on gives 150 in the example above.
            int xOffset = this.enemyEffect.posX;
            this.enemyEffect = new Effect(3, this.game.rightBase);
            this.enemyEffect.posX = xOffset + 30;
            if (this.game.indexOfEntry(this.game.enemyEffects, 3) < 3) {
               this.game.enemyEffects.addElement(this.enemyEffect);
            }
         }
      } else if (effectKind == 0) {
         // Kinds 0 and 1 are added without limit or position, so they keep whatever posX the
         // Effect constructor gives.
         this.enemyEffect = new Effect(effectKind, this.game.rightBase);
         this.game.enemyEffects.addElement(this.enemyEffect);
      } else if (effectKind == 1) {
         this.enemyEffect = new Effect(effectKind, this.game.rightBase);
         this.game.enemyEffects.addElement(this.enemyEffect);
      }

   }

   /**
    * Type 1 is a staged game-screen load: only progress values 20, 40, 60 and 80 load anything,
    * and any other progress loads nothing. Every type follows the same steps: create a Resource,
    * load it, wrap it in Sprite(resource, 1), take frames with getFrames(0), then call release.
    * Keep the frames call before release. Types 6 and any unknown value fall to default and load
    * nothing.
    */
   public void loadResources(int resourceType, int progress) {
      switch(resourceType) {
      case 0:
         // Same Notice load as type 8, placed first in type 0.
         this.sprites[26] = new Resource();
         this.sprites[26].load("/Notice");
         this.game.buttonSprite = new Sprite(this.sprites[26], 1);
         this.game.buttonSprite.setFrames(this.sprites[26].getFrames(0));
         this.sprites[26].release();
         // Slots 4, 7 and 8 are loaded here but wrapped and released only after the images and the
         // gameMain and BigPicture sprites, so they stay loaded across those steps.
         this.sprites[4] = new Resource();
         this.sprites[4].load("/gameMode");
         this.sprites[7] = new Resource();
         this.sprites[7].load("/SelectRole");
         this.sprites[8] = new Resource();
         this.sprites[8].load("/RolePic");

         try {
            // If the first image throws, the second line is skipped and yesOrNoImage keeps its old
            // value. If only the second throws, caseImage is new and yesOrNoImage is old. The
            // exception is only printed, so loading goes on.
            this.game.caseImage = Image.createImage("/modeBack.png");
            this.game.yesOrNoImage = Image.createImage("/yesOrNo.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.sprites[23] = new Resource();
         this.sprites[23].load("/gameMain");
         this.game.charSprite = new Sprite(this.sprites[23], 1);
         this.game.charSprite.setFrames(this.sprites[23].getFrames(0));
         this.sprites[23].release();
         this.sprites[24] = new Resource();
         this.sprites[24].load("/BigPicture");
         this.game.buttonSprite2 = new Sprite(this.sprites[24], 1);
         this.game.buttonSprite2.setFrames(this.sprites[24].getFrames(0));
         this.sprites[24].release();
         this.game.barSprites = new Sprite(this.sprites[4], 1);
         this.game.barSprites.setFrames(this.sprites[4].getFrames(0));
         this.sprites[4].release();
         this.game.boardSprites = new Sprite(this.sprites[7], 1);
         this.game.boardSprites.setFrames(this.sprites[7].getFrames(0));
         this.sprites[7].release();
         this.game.effectSprite = new Sprite(this.sprites[8], 1);
         this.game.effectSprite.setFrames(this.sprites[8].getFrames(0));
         this.sprites[8].release();
         break;
      case 1:
         if (progress == 20) {
            this.sprites[18] = new Resource();
            this.sprites[18].load("/way");
            this.sprites[19] = new Resource();
            // FightRole is also loaded by type 7 into slot 25. Both paths set game.coinSprite, so
            // the last one run wins.
            this.sprites[19].load("/FightRole");
            this.game.backdropSprites = new Sprite(this.sprites[18], 1);
            this.game.backdropSprites.setFrames(this.sprites[18].getFrames(0));
            this.sprites[18].release();
            this.game.coinSprite = new Sprite(this.sprites[19], 1);
            this.game.coinSprite.setFrames(this.sprites[19].getFrames(0));
            this.sprites[19].release();

            try {
               // The three images are assigned in order inside one try. A failure on one leaves
               // the later ones unchanged from before.
               this.game.centerImage = Image.createImage("/flag.png");
               this.game.frameBottom = Image.createImage("/red.png");
               this.game.bottomBar = Image.createImage("/home.png");
            } catch (IOException e) {
               e.printStackTrace();
            }
            break;
         }

         if (progress == 40) {
            try {
               // One IOException stops every remaining image in this block. For example, a missing
               // S_horse.png leaves the horse, sword, hp, sp, bow and box images unset while the
               // light images are new.
               this.game.rect1Image = Image.createImage("/rect1.png");
               this.game.rect2Image = Image.createImage("/rect2.png");
               GameCanvas.board.tile1Overlay = Image.createImage("/S_light.png");
               GameCanvas.board.tile1Image = Image.createImage("/B_light.png");
               GameCanvas.board.tile5Overlay = Image.createImage("/S_horse.png");
               GameCanvas.board.tile5Image = Image.createImage("/B_horse.png");
               GameCanvas.board.tile4Overlay = Image.createImage("/S_sword.png");
               GameCanvas.board.tile4Image = Image.createImage("/B_sword.png");
               this.game.barImage = Image.createImage("/hp.png");
               this.game.gaugeImage = Image.createImage("/sp.png");
               GameCanvas.board.tile3Overlay = Image.createImage("/S_bow.png");
               GameCanvas.board.tile3Image = Image.createImage("/B_bow.png");
               GameCanvas.board.tile2Overlay = Image.createImage("/S_box.png");
               GameCanvas.board.tile2Image = Image.createImage("/B_box.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.sprites[1] = new Resource();
            this.sprites[2] = new Resource();
            this.sprites[9] = new Resource();
            this.sprites[1].load("/gameMain");
            this.sprites[2].load("/hpsp");
            this.sprites[9].load("/sp");
            this.game.cursorSprite = new Sprite(this.sprites[9], 1);
            this.game.cursorSprite.setFrames(this.sprites[9].getFrames(0));
            this.sprites[9].release();
            this.mainLayer = new Sprite(this.sprites[1], 1);
            this.mainLayer.setFrames(this.sprites[1].getFrames(0));
            this.sprites[1].release();
            this.hpLayer = new Sprite(this.sprites[2], 1);
            this.hpLayer.setFrames(this.sprites[2].getFrames(0));
            this.sprites[2].release();
            // The same mainLayer object now backs three other references, which type-1 release
            // later clears one by one.
            GameCanvas.board.effects = this.mainLayer;
            GameCanvas.boardCursor.painter = this.mainLayer;
            this.game.charSprite = this.mainLayer;
            // Render the board background once, then rebuild it as an RGB image with alpha
            this.game.backgroundImage = Image.createImage(GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
            Graphics graphics = this.game.backgroundImage.getGraphics();
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
            // Frame 5 of mainLayer is drawn at (-7, -5) onto the black fill before the pixels are
            // read.
            this.game.charSprite.drawFrame(-7, -5, 5, 0, 0, graphics);
            // The fixed length must cover SCREEN_WIDTH times SCREEN_HEIGHT, because createRGBImage
            // reads that many entries from the array.
            int[] pixels = new int[76800];
            GameUtils.applyAlpha(this.game.backgroundImage, pixels, 100);
            this.game.backgroundImage = null;
            // The last argument, true, makes createRGBImage keep the alpha written by applyAlpha,
            // so the stored background image carries transparency.
            this.game.backgroundImage = Image.createRGBImage(pixels, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT, true);
            pixels = null;
            graphics = null;
            break;
         }

         if (progress == 60) {
            this.sprites[10] = new Resource();
            this.sprites[11] = new Resource();
            this.sprites[12] = new Resource();
            this.sprites[13] = new Resource();
            this.sprites[14] = new Resource();
            this.sprites[17] = new Resource();
            this.sprites[10].load("/cool");
            this.sprites[11].load("/good");
            this.sprites[12].load("/perfect");
            this.sprites[13].load("/victory");
            this.sprites[14].load("/fail");
            this.sprites[17].load("/Light");
            // lightLayer is only built here, but stage 80 assigns it to cursor.smallSprite. Stage
            // 60 must therefore run before stage 80, or smallSprite receives null or an older
            // layer.
            this.lightLayer = new Sprite(this.sprites[17], 1);
            this.lightLayer.setFrames(this.sprites[17].getFrames(0));
            this.sprites[17].release();
            this.coolLayer = new Sprite(this.sprites[10], 1);
            this.coolLayer.setFrames(this.sprites[10].getFrames(0));
            this.game.cursor.idleSprite = this.coolLayer;
            this.sprites[10].release();
            this.goodLayer = new Sprite(this.sprites[11], 1);
            this.goodLayer.setFrames(this.sprites[11].getFrames(0));
            this.game.cursor.walkSprite = this.goodLayer;
            this.sprites[11].release();
            this.perfectLayer = new Sprite(this.sprites[12], 1);
            this.perfectLayer.setFrames(this.sprites[12].getFrames(0));
            this.game.cursor.jumpSprite = this.perfectLayer;
            this.sprites[12].release();
            this.victoryLayer = new Sprite(this.sprites[13], 1);
            this.victoryLayer.setFrames(this.sprites[13].getFrames(0));
            this.game.cursor.fallSprite = this.victoryLayer;
            this.sprites[13].release();
            this.failLayer = new Sprite(this.sprites[14], 1);
            this.failLayer.setFrames(this.sprites[14].getFrames(0));
            this.game.cursor.hitSprite = this.failLayer;
            this.sprites[14].release();
            break;
         }

         if (progress == 80) {
            this.sprites[15] = new Resource();
            this.sprites[15].load("/ready");
            this.sprites[0] = new Resource();
            this.sprites[0].load("/soldier");
            this.sprites[16] = new Resource();
            this.sprites[16].load("/BigPicture");
            this.sprites[3] = new Resource();
            this.sprites[3].load("/Rect");
            this.sprites[27] = new Resource();
            this.sprites[27].load("/AddItem");
            // The Sprite is created directly on game.pickup.painter, so game.pickup must be
            // non-null when stage 80 runs.
            this.game.pickup.painter = new Sprite(this.sprites[27], 1);
            this.game.pickup.painter.setFrames(this.sprites[27].getFrames(0));
            this.sprites[27].release();
            this.rectLayer = new Sprite(this.sprites[3], 1);
            this.rectLayer.setFrames(this.sprites[3].getFrames(0));
            this.sprites[3].release();
            // rectLayer and the lightLayer from stage 60 fill the cursor's wide and small slots.
            this.game.cursor.wideSprite = this.rectLayer;
            this.game.cursor.smallSprite = this.lightLayer;
            this.game.buttonSprite2 = new Sprite(this.sprites[16], 1);
            this.game.buttonSprite2.setFrames(this.sprites[16].getFrames(0));
            this.sprites[16].release();
            this.game.iconSprite = new Sprite(this.sprites[15], 1);
            this.game.iconSprite.setFrames(this.sprites[15].getFrames(0));
            this.sprites[15].release();
            this.soldierLayer = new Sprite(this.sprites[0], 1);
            this.soldierLayer.setFrames(this.sprites[0].getFrames(0));
            this.sprites[0].release();
         }
         // Shared exit for type 1: a progress value that matches no stage reaches here having
         // loaded nothing.
         break;
      case 2:
         this.sprites[5] = new Resource();
         this.sprites[5].load("/SMENU");
         // The SMENU sheet becomes game.enemySprite, which release type 2 clears.
         this.game.enemySprite = new Sprite(this.sprites[5], 1);
         this.game.enemySprite.setFrames(this.sprites[5].getFrames(0));
         this.sprites[5].release();
         break;
      case 3:
         try {
            this.game.logoImage = Image.createImage("/menuBack.png");
            this.game.shopImage = Image.createImage("/last.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.sprites[28] = new Resource();
         this.sprites[28].load("/BigPicture");
         // BigPicture is loaded into a different slot by each of types 0, 1 and 3. All three
         // assign game.buttonSprite2, so the most recent load replaces the earlier Sprite.
         this.game.buttonSprite2 = new Sprite(this.sprites[28], 1);
         this.game.buttonSprite2.setFrames(this.sprites[28].getFrames(0));
         this.sprites[28].release();
         this.sprites[6] = new Resource();
         this.sprites[6].load("/Menu");
         this.game.animSprite = new Sprite(this.sprites[6], 1);
         this.game.animSprite.setFrames(this.sprites[6].getFrames(0));
         this.sprites[6].release();
         break;
      case 4:
         this.sprites[20] = new Resource();
         this.sprites[20].load("/record");
         this.sprites[22] = new Resource();
         this.sprites[22].load("/scorePic");
         // Both Sprites are built before either Resource is released, unlike the one-at-a-time
         // pattern elsewhere.
         this.game.faceSprites = new Sprite(this.sprites[22], 1);
         this.game.faceSprites.setFrames(this.sprites[22].getFrames(0));
         this.game.digitSprite = new Sprite(this.sprites[20], 1);
         this.game.digitSprite.setFrames(this.sprites[20].getFrames(0));
         this.sprites[20].release();
         this.sprites[22].release();
         break;
      case 5:
         this.sprites[21] = new Resource();
         this.sprites[21].load("/load");
         // The load sheet is wrapped as game.bannerSprite.
         this.game.bannerSprite = new Sprite(this.sprites[21], 1);
         this.game.bannerSprite.setFrames(this.sprites[21].getFrames(0));
         this.sprites[21].release();
         break;
      case 7:
         this.sprites[25] = new Resource();
         this.sprites[25].load("/FightRole");
         // Same FightRole load as type 1, stage 20, kept under its own type code so it can run
         // without the rest of that stage.
         this.game.coinSprite = new Sprite(this.sprites[25], 1);
         this.game.coinSprite.setFrames(this.sprites[25].getFrames(0));
         this.sprites[25].release();
         break;
      case 8:
         this.sprites[26] = new Resource();
         this.sprites[26].load("/Notice");
         // Loads only the Notice sprite, the same load that opens type 0.
         this.game.buttonSprite = new Sprite(this.sprites[26], 1);
         this.game.buttonSprite.setFrames(this.sprites[26].getFrames(0));
         this.sprites[26].release();
         break;
      default:
         break;
      }

   }

   /**
    * Each case clears only the references listed under the same type code. The matching load may
    * set more, and those keep their values: for example, effectSprite and buttonSprite after type
    * 0, faceSprites after type 4, and coinSprite, iconSprite, lightLayer and the five result
    * layers after type 1. Type 7 has no case here, so it clears nothing.
    */
   public void releaseResources(int resourceType) {
      switch(resourceType) {
      case 0:
         this.game.boardSprites = null;
         this.game.barSprites = null;
         this.game.caseImage = null;
         // charSprite is also cleared by type 1, because stage 40 points it at mainLayer.
         // Releasing either type drops the Sprite that the other loaded last.
         this.game.charSprite = null;
         this.game.buttonSprite2 = null;
         this.game.yesOrNoImage = null;
         break;
      case 1:
         // Clearing mainLayer alone would leave board.effects, boardCursor.painter and charSprite
         // still holding it, so each is nulled below as well.
         this.mainLayer = null;
         this.soldierLayer = null;
         this.hpLayer = null;
         this.rectLayer = null;
         this.game.cursorSprite = null;
         // This needs game.pickup to be non-null, as stage 80 did.
         this.game.pickup.painter = null;
         GameCanvas.board.tile1Overlay = null;
         GameCanvas.board.tile1Image = null;
         GameCanvas.board.tile5Overlay = null;
         GameCanvas.board.tile5Image = null;
         GameCanvas.board.tile4Overlay = null;
         GameCanvas.board.tile4Image = null;
         GameCanvas.board.tile3Overlay = null;
         GameCanvas.board.tile3Image = null;
         GameCanvas.board.tile2Overlay = null;
         GameCanvas.board.tile2Image = null;
         this.game.charSprite = null;
         GameCanvas.board.effects = null;
         GameCanvas.boardCursor.painter = null;
         // Nulls all seven cursor slots that stages 60 and 80 filled.
         this.game.cursor.wideSprite = null;
         this.game.cursor.smallSprite = null;
         this.game.cursor.idleSprite = null;
         this.game.cursor.walkSprite = null;
         this.game.cursor.jumpSprite = null;
         this.game.cursor.fallSprite = null;
         this.game.cursor.hitSprite = null;
         this.game.frameBottom = null;
         this.game.centerImage = null;
         break;
      case 2:
         this.game.enemySprite = null;
         break;
      case 3:
         this.game.animSprite = null;
         this.game.buttonSprite2 = null;
         break;
      case 4:
         this.game.digitSprite = null;
         break;
      case 5:
         this.game.bannerSprite = null;
         break;
      case 8:
         this.game.buttonSprite = null;
         break;
      default:
         break;
      }

   }

   /**
    * Always passes progress 0, so type 1 loads nothing through this path. Every other type ignores
    * progress and loads in full.
    */
   public void loadStage(int resourceType) {
      this.loadResources(resourceType, 0);
   }
}
