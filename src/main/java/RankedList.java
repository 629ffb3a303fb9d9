//--------------сортировка
public final class RankedList
{
	/**
	 * Number of valid entries in ids, which are kept in ascending scoreOf order.
	 */
	public static int count;
	public static int[] ids;

	private static int scoreOf(int id)
	{
		short s = 0;
		if(id == 1) s = 0;
		// Ids 100 to 199 map to guest rows and ids of 200 and above to staff rows; any other id,
		// including 1, uses object 0.
		if(id >= 100 && id < 200) s = PartyStats.guests[id - 100][0];
		if(id >= 200) s = PartyStats.staff[id - 200][0];
		// Fields are weighted 2 by 1,000,000, 1 by 10,000, 4 by 100 and 3 by 1: values 2,1,4,3
		// score 2,010,403.
		return MapObjects.objects[s][2] * 1000000 + MapObjects.objects[s][4] * 100 + (MapObjects.objects[s][1] * 10000 + MapObjects.objects[s][3]);
	}

	//вставить в нужное место массива
	public static void insert(int id)
	{
		int score = RankedList.scoreOf(id);
		int pos = 0;
		// The scan stops at the first entry that is not lower, so a new id lands before equal
		// scores.
		for(int i = 0; i < RankedList.count; i++)
		{
			if(RankedList.scoreOf(RankedList.ids[i]) < score)
			{
				pos = i + 1;
			}
			else
			{
				pos = i;i = RankedList.count;
			}
		}

		// count is incremented first, then entries shift right, so ids needs room for one more
		// entry.
		for(int i = ++RankedList.count; i > pos; i--)
		{
			RankedList.ids[i] = RankedList.ids[i - 1];
		}

		RankedList.ids[pos] = id;
	}

	public static void move(int id, boolean up)
	{
		int pos = 0;

		// The last match wins; an id that is absent leaves pos at 0.
		for(int i = 0; i < RankedList.count; i++)
		{
			if(RankedList.ids[i] == id)
			{
				pos = i;
			}
		}

		int score = RankedList.scoreOf(id);
		int ival;
		// Bubbles the id toward the front while it scores below its predecessor, or toward the end
		// while it scores above its successor; setting ival to the bound ends the loop.
		if(up && pos > 0)
		{
			ival = pos;
			while(ival > 0)
			{
				if(score < RankedList.scoreOf(RankedList.ids[ival - 1]))
				{
					int tmp = RankedList.ids[ival];
					RankedList.ids[ival] = RankedList.ids[ival - 1];
					RankedList.ids[ival - 1] = tmp;
					--ival;
					continue;
				}
				ival = 0;
			}
		}
		else if(!up && pos < RankedList.count - 1)
		{
			ival = pos;
			while(ival < RankedList.count - 1)
			{
				if(score > RankedList.scoreOf(RankedList.ids[ival + 1]))
				{
					int temp = RankedList.ids[ival];
					RankedList.ids[ival] = RankedList.ids[ival + 1];
					RankedList.ids[ival + 1] = temp;
					++ival;
					continue;
				}
				ival = RankedList.count - 1;
			}
		}
	}
}
