/**
 * Background thread that runs one loading job. Type 0 first loads path and text tables, three font
 * packs, sounds and game data. Every type then goes through GameEngine.prepareState, finishes
 * loading, reports completion to HG and restarts frame timing. result stays -1 unless prepareState
 * returns another value.
 */
final class LoadTask extends Thread
{
	protected int taskType;
	protected int argument;
	protected int result;
	protected int taskProgress;

	protected LoadTask(int taskType, int initParam)
	{
		this.taskProgress = 0;
		this.taskType = taskType;
		this.argument = initParam;
		this.result = -1;
	}

	public final void run()
	{
		try
		{
			int resultCode;
			switch(this.taskType)
			{
				case 0: //инициализация объектов
					PathLength.init();
					StringTable.init();
					FontUtil.loadPack("/gt");
					FontUtil.loadPack("/c");
					FontUtil.loadPack("/f");
					// The flag is set once the font packs are loaded, before sound and game data
					// load.
					HG.resourcesLoaded = true;
					Sound.init();
					Sound.loadSounds();
					GameData.load();
					StringTable.loadTexts();
					WorldSetup.init();
					break;
			}
			if((resultCode = GameEngine.prepareState(this.taskType)) != -1)
			{
				result = resultCode;
			}
			FontUtil.finishLoading();
			// Sound is released for every task type except 3.
			if(taskType != 3)
			{
				Sound.release();
			}

			taskProgress = 100;
			HG.loadingDone();

			System.gc();
			HG.lastFrameTime = -1L;
			HG.instance.startTime = System.currentTimeMillis();

		}
		catch(Throwable e)
		{
			result = -1;
			e.printStackTrace();
		}
	}
}
