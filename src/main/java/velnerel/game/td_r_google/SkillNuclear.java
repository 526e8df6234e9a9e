package velnerel.game.td_r_google;

/**
 * Skill 0: a blast (motion set 17) at the tapped lane point, hurting the enemies within 100 px
 * plus mastery 1020 (less towards the edge), and Map.nMiniBombCount mini-bombs of half the damage around it.
 */
public class SkillNuclear extends Skill {
	public SkillNuclear(Map map) {
		super(map, 17);
	}

	void hit() {
		currentMap.hitRange(Unit.ATK_TYPE_BOMB, px, py, 100 + mastery(1020), nDamage, false);
		for (int i = 0 ; i < currentMap.nMiniBombCount ; i++)
			currentMap.addEffObj(px + Ctrl.theApp.getRand(-80, 80), py + Ctrl.theApp.getRand(-50, 50), MyObj.OBJ_EFFECT, 1000, 3000, nDamage / 2);
	}
}
