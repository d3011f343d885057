package com.dalnonor.hywboats;

import com.talhanation.smallships.world.entity.ship.Ship;
import com.talhanation.smallships.world.entity.ship.abilities.Seatable;
import com.talhanation.smallships.world.entity.ship.hitbox.ShipPartEntity;
import com.talhanation.smallships.world.entity.ship.seat.SeatType;
import com.talhanation.smallships.world.entity.ship.seat.ShipSeat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;

/**
 * Utilitários compartilhados entre a IA de soldados e a navegação de navios.
 * Tudo aqui é trabalho determinístico sobre o estado do mundo.
 */
public final class ShipHelper {

    private ShipHelper() {
    }

    // ------------------------------------------------------------------
    // Resolução de navio
    // ------------------------------------------------------------------

    /**
     * Resolve o navio a partir de qualquer entidade candidata: ela mesma se
     * for o navio, o navio se for um pedaço de casco, ou {@code null}.
     */
    public static Ship resolveShip(Entity candidate) {
        // A null candidate returns null before ShipPartEntity.resolve is reached, so callers may
        // pass whatever entity they hit.
        if (candidate == null) {
            return null;
        }
        Entity root = ShipPartEntity.resolve(candidate);
        return root instanceof Ship ship ? ship : null;
    }

    // ------------------------------------------------------------------
    // Timoneiro NPC
    // ------------------------------------------------------------------

    /**
     * Garante que o navio tenha um timoneiro NPC: no servidor, se não houver
     * timoneiro, senta o piloto (primeiro tripulante) no primeiro banco de
     * DRIVER livre, desde que ele possa pilotar o navio.
     */
    public static void ensureNpcHelmsman(Ship ship) {
        // Any of these exits leaves the ship untouched. The pattern match also binds seatable, so
        // the seat loop runs only for ships that implement Seatable.
        if (ship.m_9236_().m_5776_()
                || ship.hasHelmsman()
                || !(ship instanceof Seatable seatable)) {
            return;
        }
        BaseCombatEntity pilot = getPilot(ship);
        // Only the first crew member is considered. If canDrive rejects it, no other soldier is
        // tried and the ship stays without a helmsman.
        if (pilot == null || !ship.canDrive(pilot)) {
            return;
        }
        // Seats are scanned in getSeats order and the first free DRIVER seat wins; if none is
        // free, nothing happens.
        for (ShipSeat seat : seatable.getSeats()) {
            if (seat.type() == SeatType.DRIVER && seatable.isSeatFree(seat.id())) {
                seatable.assignSeat(pilot, seat.id());
                return;
            }
        }
    }

    // ------------------------------------------------------------------
    // Geometria do navio / distância até o casco
    // ------------------------------------------------------------------

    /**
     * Maior dimensão horizontal do casco (largura do navio somada às partes
     * que não são mastro), medida com o navio na origem e yaw 0°.
     */
    public static double getHullSize(Ship ship) {
        // The starting box is a square of the ship width centred on the origin. For example, width
        // 2 gives -1..1 on both axes, so a ship without parts still gets its width.
        double minX = -ship.m_20205_() / 2D;
        double maxX = -minX;
        double minZ = minX;
        double maxZ = maxX;
        for (ShipPartEntity.Definition part : ship.getParts()) {
            if (part.mast()) {
                continue;
            }
            // Boxes are taken at the origin with yaw 0, so the result depends only on the ship's
            // parts, not on where it floats or which way it faces. A part spanning x -1..3 on that
            // width-2 ship widens X to 4.
            AABB box = part.boxAt(0D, 0D, 0D, 0F);
            minX = Math.min(minX, box.f_82288_);
            maxX = Math.max(maxX, box.f_82291_);
            minZ = Math.min(minZ, box.f_82290_);
            maxZ = Math.max(maxZ, box.f_82293_);
        }
        // Only the larger extent counts, so a 4 by 9 hull gives 9.
        return Math.max(maxX - minX, maxZ - minZ);
    }

    /**
     * Distância horizontal (XZ) do alvo até o casco do navio: a menor entre a
     * AABB do navio e as caixas das partes que não são mastro.
     */
    public static double distanceToHull(Entity target, Ship ship) {
        // This uses the live position and yaw, unlike getHullSize. A target inside any box gets 0.
        double best = horizontalDistanceToBox(target, ship.m_20191_());
        for (ShipPartEntity.Definition part : ship.getParts()) {
            if (part.mast()) {
                continue;
            }
            AABB box = part.boxAt(ship.m_20185_(), ship.m_20186_(), ship.m_20189_(), ship.m_146908_());
            best = Math.min(best, horizontalDistanceToBox(target, box));
        }
        return best;
    }

    private static double horizontalDistanceToBox(Entity target, AABB box) {
        // Each axis gap is zero while the coordinate lies within the box span. For box x 0..4,
        // target x 6 gives dx 2 and target x 3 gives 0.
        double dx = Math.max(Math.max(box.f_82288_ - target.m_20185_(), target.m_20185_() - box.f_82291_), 0D);
        double dz = Math.max(Math.max(box.f_82290_ - target.m_20189_(), target.m_20189_() - box.f_82293_), 0D);
        return Math.sqrt(dx * dx + dz * dz);
    }

    // ------------------------------------------------------------------
    // Tripulação
    // ------------------------------------------------------------------

    /** Navio em que a entidade está (passageiro direto), ou null. */
    public static Ship getShipOf(Entity entity) {
        if (entity == null) {
            return null;
        }
        Entity vehicle = entity.m_20202_();
        return vehicle instanceof Ship ship ? ship : null;
    }

    /** Tripulantes do navio (passageiros que são soldados). */
    public static List<BaseCombatEntity> getCrew(Ship ship) {
        // This never returns null; a null ship yields an empty list.
        List<BaseCombatEntity> crew = new ArrayList<>();
        if (ship == null) {
            return crew;
        }
        // Crew order follows the passenger list, which is what makes index 0 the pilot in
        // getPilot.
        for (Entity passenger : ship.m_20197_()) {
            if (passenger instanceof BaseCombatEntity combat) {
                crew.add(combat);
            }
        }
        return crew;
    }

    /** Piloto do navio (primeiro tripulante), ou null se vazio. */
    public static BaseCombatEntity getPilot(Ship ship) {
        List<BaseCombatEntity> crew = getCrew(ship);
        return crew.isEmpty() ? null : crew.get(0);
    }

    // ------------------------------------------------------------------
    // Terra seca / águas navegáveis
    // ------------------------------------------------------------------

    /**
     * Procura a coluna de terra seca mais próxima de {@code origin},
     * expandindo um "anel" de raio 2 até {@code maxRadius}. A coordenada
     * retornada é o bloco onde um humanoide pode FICAR (pés).
     */
    public static BlockPos findShore(Level level, BlockPos origin, int maxRadius) {
        // Rings are square: only cells whose larger offset equals the radius are visited, 8 per
        // unit of radius, so radius 2 gives 16 columns. Starting at 2 means columns within one
        // block of origin are never checked, and a maxRadius below 2 returns null.
        for (int radius = 2; radius <= maxRadius; radius++) {
            BlockPos best = null;
            double bestDist = Double.MAX_VALUE;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    BlockPos feet = findStandableColumn(level, origin.m_123341_() + dx,
                            origin.m_123343_() + dz, origin.m_123342_());
                    if (feet == null) {
                        continue;
                    }
                    // The nearest hit within a ring wins, and the first ring with any hit returns,
                    // so farther rings are never consulted.
                    double dist = feet.m_123331_(origin);
                    if (dist < bestDist) {
                        bestDist = dist;
                        best = feet;
                    }
                }
            }
            if (best != null) {
                return best;
            }
        }
        return null;
    }

    /**
     * Varre a coluna (x,z) de 3 blocos acima a 3 abaixo de {@code baseY}
     * procurando onde pés + cabeça cabem e o bloco abaixo é sólido e seco.
     * Retorna a posição dos pés, ou null.
     */
    private static BlockPos findStandableColumn(Level level, int x, int z, int baseY) {
        // Scanning from the top down returns the highest standable spot, testing at most seven
        // heights per column.
        for (int dy = 3; dy >= -3; dy--) {
            BlockPos feet = new BlockPos(x, baseY + dy, z);
            BlockPos belowPos = feet.m_7495_();
            BlockState below = level.m_8055_(belowPos);
            if (!below.m_60783_(level, belowPos, Direction.UP)) {
                continue; // sem chão firme embaixo
            }
            // This rejects a solid but waterlogged floor, which would otherwise pass as shore.
            if (!level.m_6425_(belowPos).m_76178_()) {
                continue; // bloco de baixo afogado — não é terra
            }
            if (!level.m_6425_(feet).m_76178_()) {
                continue; // submerso ou fluido
            }
            // Both the feet cell and the head cell must have empty collision shapes, giving two
            // blocks of headroom.
            if (!level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                    || !level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()) {
                continue; // sem espaço para os pés ou a cabeça
            }
            return feet;
        }
        return null;
    }

    /**
     * Encontra um spot de água navegável perto de {@code desired}, em anéis
     * de raio crescente até {@code maxRadius}. Em cada anel testa a camada do
     * destino e as camadas ±1..2, e devolve a célula mais próxima.
     */
    public static BlockPos findNavigableSpot(Level level, BlockPos desired, int maxRadius) {
        // An already navigable desired cell is returned unchanged, and no search runs.
        if (isNavigable(level, desired)) {
            return desired;
        }
        // Unlike findShore, rings start at radius 1. Heights are tried in the order 0, +1, -1, +2,
        // -2.
        for (int radius = 1; radius <= maxRadius; radius++) {
            BlockPos best = null;
            double bestDist = Double.MAX_VALUE;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    for (int dy = 0; dy <= 2; dy++) {
                        for (int sign = 1; sign >= -1; sign -= 2) {
                            BlockPos candidate = desired.m_7918_(dx, dy * sign, dz);
                            if (isNavigable(level, candidate)) {
                                // All heights in a ring compete by distance to desired, so at the
                                // same horizontal offset the unshifted layer is preferred.
                                double dist = candidate.m_123331_(desired);
                                if (dist < bestDist) {
                                    bestDist = dist;
                                    best = candidate;
                                }
                                if (dy == 0) {
                                    break; // em dy 0 os dois sinais dão a mesma célula
                                }
                            }
                        }
                    }
                }
            }
            // A null result means no navigable cell lies within maxRadius.
            if (best != null) {
                return best;
            }
        }
        return null;
    }

    private static boolean isNavigable(Level level, BlockPos pos) {
        // A célula precisa conter fluido; a de cima, sem fluido e sem colisão.
        if (level.m_6425_(pos).m_76178_()) {
            return false; // sem fluido aqui → não é água
        }
        BlockPos above = pos.m_7494_();
        return level.m_6425_(above).m_76178_()
                && level.m_8055_(above).m_60812_(level, above).m_83281_();
    }
}
