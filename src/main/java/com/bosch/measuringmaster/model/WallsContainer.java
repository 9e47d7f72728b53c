package com.bosch.measuringmaster.model;

import com.bosch.measuringmaster.utils.UndoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The walls of a plan and their corner points; walls meeting at a corner share its point. Rooms
 * are the closed loops of walls.
 */
public class WallsContainer {

	public static final String INTERIOR_WALLS = "interiorWalls";
	public static final String EXTERIOR_WALLS = "externalWall";

	private final List<WallModel> walls = new ArrayList<>();
	private final List<PointModel> points = new ArrayList<>();
	private final UndoManager undoManager;

	WallsContainer(UndoManager undoManager) {
		this.undoManager = undoManager;
	}

	public List<WallModel> getAllWalls() {
		return walls;
	}

	public List<PointModel> getAllPoints() {
		return points;
	}

	public WallModel getWallWithIdentifier(String identifier) {
		for (WallModel wall : walls) {
			if (wall.getIdentifier().equals(identifier)) {
				return wall;
			}
		}
		return null;
	}

	/**
	 * @return the walls ending at the point
	 */
	public List<WallModel> getWallsAtPoint(PointModel point) {
		List<WallModel> result = new ArrayList<>();
		for (WallModel wall : walls) {
			if (wall.getPoint1() == point || wall.getPoint2() == point) {
				result.add(wall);
			}
		}
		return result;
	}

	/**
	 * @return the corner point nearest to the position within maxDistance, other than except, or
	 * null
	 */
	public PointModel getPointNear(CGPoint position, float maxDistance, PointModel except) {
		PointModel nearest = null;
		float best = maxDistance;
		for (PointModel point : points) {
			float distance = point.distanceToPosition(position);
			if (point != except && distance <= best) {
				best = distance;
				nearest = point;
			}
		}
		return nearest;
	}

	/**
	 * Adds the wall with its corner points; undo removes it again.
	 */
	public void addWall(final WallModel wall) {
		walls.add(wall);
		for (PointModel point : new PointModel[]{wall.getPoint1(), wall.getPoint2()}) {
			if (!point.getWallIdentifiers().contains(wall.getIdentifier())) {
				point.getWallIdentifiers().add(wall.getIdentifier());
			}
			if (!points.contains(point)) {
				points.add(point);
			}
		}
		undoManager.registerUndo(new Runnable() {
			@Override
			public void run() {
				removeWall(wall);
			}
		});
	}

	/**
	 * Removes the wall, and each of its corner points no other wall uses; undo adds it again.
	 */
	public void removeWall(final WallModel wall) {
		if (!walls.remove(wall)) {
			return;
		}
		for (PointModel point : new PointModel[]{wall.getPoint1(), wall.getPoint2()}) {
			point.getWallIdentifiers().remove(wall.getIdentifier());
			if (point.getWallIdentifiers().isEmpty()) {
				points.remove(point);
			}
		}
		undoManager.registerUndo(new Runnable() {
			@Override
			public void run() {
				addWall(wall);
			}
		});
	}

	/**
	 * Adds a wall read from storage, with points already registered.
	 */
	void restoreWall(WallModel wall) {
		walls.add(wall);
		for (PointModel point : new PointModel[]{wall.getPoint1(), wall.getPoint2()}) {
			if (!points.contains(point)) {
				points.add(point);
			}
		}
	}

	/**
	 * @return the closed loops of walls, each as its corner points in order
	 */
	public List<RoomModel> detectRooms() {
		List<RoomModel> rooms = new ArrayList<>();
		for (List<PointModel> face : traceFaces(null)) {
			if (RoomModel.signedArea(face) > 0) {
				rooms.add(new RoomModel(face));
			}
		}
		return rooms;
	}

	/**
	 * @return the walls between a room and the outside under {@link #EXTERIOR_WALLS} and the walls
	 * between two rooms under {@link #INTERIOR_WALLS}
	 */
	public HashMap<String, ArrayList<AddExteriorOrInteriorWall>> recogniseExteriorInteriorWalls() {
		Map<WallModel, List<Integer>> wallFaces = new IdentityHashMap<>();
		List<List<PointModel>> faces = traceFaces(wallFaces);
		ArrayList<AddExteriorOrInteriorWall> interior = new ArrayList<>();
		ArrayList<AddExteriorOrInteriorWall> exterior = new ArrayList<>();
		for (WallModel wall : walls) {
			List<Integer> sides = wallFaces.get(wall);
			boolean firstIsRoom = RoomModel.signedArea(faces.get(sides.get(0))) > 0;
			boolean secondIsRoom = RoomModel.signedArea(faces.get(sides.get(1))) > 0;
			AddExteriorOrInteriorWall recognised = new AddExteriorOrInteriorWall(wall, wall.getPoint1().getPosition().copy(),
					wall.getPoint2().getPosition().copy());
			if (firstIsRoom && secondIsRoom && !sides.get(0).equals(sides.get(1))) {
				interior.add(recognised);
			} else if (firstIsRoom != secondIsRoom) {
				exterior.add(recognised);
			}
		}
		HashMap<String, ArrayList<AddExteriorOrInteriorWall>> result = new HashMap<>();
		result.put(INTERIOR_WALLS, interior);
		result.put(EXTERIOR_WALLS, exterior);
		return result;
	}

	/**
	 * Walks every face of the wall graph: from each directed wall, at its end it turns into the
	 * next wall clockwise. Bounded faces come out with a positive area (y down), the outside with a
	 * negative one.
	 *
	 * @param wallFaces if not null, receives for every wall the indexes of the faces on its two
	 *                  sides
	 */
	private List<List<PointModel>> traceFaces(Map<WallModel, List<Integer>> wallFaces) {
		List<List<PointModel>> faces = new ArrayList<>();
		Map<WallModel, boolean[]> visited = new IdentityHashMap<>();
		for (WallModel wall : walls) {
			visited.put(wall, new boolean[2]);
		}
		for (WallModel startWall : walls) {
			for (int direction = 0; direction < 2; direction++) {
				if (visited.get(startWall)[direction]) {
					continue;
				}
				List<PointModel> face = new ArrayList<>();
				WallModel wall = startWall;
				int dir = direction;
				while (!visited.get(wall)[dir]) {
					visited.get(wall)[dir] = true;
					PointModel from = dir == 0 ? wall.getPoint1() : wall.getPoint2();
					PointModel to = wall.getOtherPoint(from);
					face.add(from);
					if (wallFaces != null) {
						List<Integer> sides = wallFaces.get(wall);
						if (sides == null) {
							sides = new ArrayList<>();
							wallFaces.put(wall, sides);
						}
						sides.add(faces.size());
					}
					wall = nextWall(wall, to);
					dir = wall.getPoint1() == to ? 0 : 1;
				}
				faces.add(face);
			}
		}
		return faces;
	}

	/**
	 * @return the wall leaving the point that comes next, turning clockwise from the incoming wall
	 */
	private WallModel nextWall(WallModel incoming, PointModel point) {
		double incomingAngle = angleFrom(point, incoming);
		WallModel next = incoming;
		double bestTurn = Double.MAX_VALUE;
		for (WallModel wall : getWallsAtPoint(point)) {
			if (wall == incoming) {
				continue;
			}
			double turn = incomingAngle - angleFrom(point, wall);
			while (turn <= 0) {
				turn += 2 * Math.PI;
			}
			if (turn < bestTurn) {
				bestTurn = turn;
				next = wall;
			}
		}
		return next;
	}

	private static double angleFrom(PointModel point, WallModel wall) {
		PointModel other = wall.getOtherPoint(point);
		return Math.atan2(other.getY() - point.getY(), other.getX() - point.getX());
	}
}
