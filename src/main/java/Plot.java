/**
 * Holds one farm plot's data in public fields: eleven-slot arrays for stage, stage time, stage
 * type, watered and fertilized flags, plus plant type, plant time, harvest count and level.
 */
public final class Plot
{
  public byte[] stage = new byte[11];
  
  public long[] stageTime = new long[11];
  
  public byte[] stageType = new byte[11];
  
  public byte plantType;
  
  public long plantTime;
  
  public int harvestCount;
  
  public int level;
  
  public boolean[] watered = new boolean[11];
  public boolean[] fertilized = new boolean[11];
  
  public Plot(long plantTime, int level, long firstStageTime, long secondStageTime, byte plantType, byte subtype) {
  }
}
